/*
 * Shows the business management menu, where each entry opens a customer search or the rule list.
 * The daily paper entry is made visible only when the permission provider holds a SUB_CUSTOMERS
 * row. The level, status and type entries first open a CustomerFindDialog for that base data type.
 * Once the user confirms a selection, they pass the chosen ids to CustomerFindActivity together
 * with a server command and the key under which the ids are sent.
 */
package com.bradatro.oa.businessmanagement;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.DepartBusinessDailPaperActivity;
import com.bradatro.oa.enums.CustomerBaseType;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.model.AvailableBpm;
import com.bradatro.oa.provider.UsePremission;
import com.bradatro.oa.widget.DialogDropList;

import java.util.ArrayList;

public class BusinessManagementMainActivity extends BaseActivity

{
	private DialogDropList dialogDropList;
	private AvailableBpm[] mAvailableBpms;
	
	private int FIND_SALES=30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_business_management);
		initTopView();
		initView();
	}

	/**
	 * When no SUB_CUSTOMERS permission is found, the daily paper row keeps whatever visibility the
	 * layout declares.
	 */
	private void initView() {
		if(hasPremissionFromDb()){
			((LinearLayout) findViewById(R.id.lin_business_department_dialypaper)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.business_department_dialypaper)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(BusinessManagementMainActivity.this,DepartBusinessDailPaperActivity.class));
				}
			});
		}
		((TextView) findViewById(R.id.customers_all_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BusinessManagementMainActivity.this,CustomerFindActivity.class);
				intent.putExtra("topName",getResources().getString(R.string.subordinate_customers_all));
				intent.putExtra("findCMD","crmFindAllSubordinateCustomers");
				startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.by_sales_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(BusinessManagementMainActivity.this,RuleListActivity.class));
			}
		});
		((TextView) findViewById(R.id.by_levels_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs only after the dialog's confirm button finds at least one
				// selected item; "levels" becomes the JSON key that carries the selected ids.
				showDialog(CustomerBaseType.level, new CustomerFindDialog.OnSelectFinish() {
					@Override
					public void finish(ArrayList<String> list) {
						startActi(list,getResources().getString(R.string.by_levels),"crmFindSubordinateCustomersByLevels","levels");
					}
				});
			}
		});
		((TextView) findViewById(R.id.by_status_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(CustomerBaseType.state, new CustomerFindDialog.OnSelectFinish() {
					@Override
					public void finish(ArrayList<String> list) {
						startActi(list,getResources().getString(R.string.by_status),"crmFindSubordinateCustomersByStatus","status");
					}
				});
			}
		});
		((TextView) findViewById(R.id.by_types_tv)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(CustomerBaseType.type, new CustomerFindDialog.OnSelectFinish() {
					@Override
					public void finish(ArrayList<String> list) {
						startActi(list,getResources().getString(R.string.by_types),"crmFindSubordinateCustomersByTypes","types");
					}
				});
			}
		});
	}
	/**
	 * CustomerFindActivity reads these exact extra names, so renaming one here breaks the filter.
	 * For example, levels ["3","5"] under "levels" give the request body {"levels":["3","5"]}.
	 */
	private void startActi(ArrayList<String> list, String name, String command, String params){
		Intent intent=new Intent(BusinessManagementMainActivity.this,CustomerFindActivity.class);
		intent.putStringArrayListExtra("listString", list);
		intent.putExtra("topName",name);
		intent.putExtra("findCMD",command);
		intent.putExtra("params",params);
		startActivity(intent);
	}
	/**
	 * The dialog decides for itself whether to show. When the base data for the type is not loaded
	 * yet, it shows a loading dialog instead and the callback is not reached.
	 */
	private void showDialog(final CustomerBaseType baseType, CustomerFindDialog.OnSelectFinish onSelectFinish) {
		CustomerFindDialog customerFindDialog = new CustomerFindDialog(this,baseType,onSelectFinish);
		customerFindDialog.showD();
	}

	/**
	 * Scans the permission provider's rows and stops at the first whose oaPremission column equals
	 * SUB_CUSTOMERS. A null cursor, no match or any exception during the query all yield false,
	 * and the cursor is closed in every case.
	 */
	private boolean hasPremissionFromDb() {
		boolean p = false;
		Cursor c = null;
		try {
			c = this.getContentResolver().query(UsePremission.CONTENT_URI, null, null, null, null);
			if(c != null) {
				while(c.moveToNext()) {
					String premission = c.getString(c.getColumnIndex("oaPremission"));
					if(!TextUtils.isEmpty(premission) && premission.equals("SUB_CUSTOMERS")) {
						p = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtil.close(c);
		}
		return p;
	}

	/**
	 * In the shared top bar, the back image finishes the activity, the title shows the business
	 * management string and the confirm button is hidden.
	 */
	private void initTopView() {
		ImageView backImage = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title))
				.setText(getResources().getString(R.string.business_management));
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
	}
}

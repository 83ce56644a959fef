/*
 * Offers two ways to link a contact to the customer passed in the "customer" extra: pick an
 * existing unbound contact in CusBindContactListActivity, or enter a new one in
 * ContactAddActivity. Both screens are started for result with the same request code, and each
 * gets the customer copied into a fresh extras bundle. When either returns RESULT_OK, this
 * activity also finishes with RESULT_OK and hands back its own launching intent.
 */
package com.bradatro.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.andriodddit.ui.BeanBindObject;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.util.ToastUtil;

/**
 * 关联联系人方式
 */
public class CusBindContactWayActivity extends BaseActivity{
	/**
	 * Passed to ContactAddActivity as both the key and the value of an extra, along with a blank
	 * Contact.
	 */
	public static final String CUSTOMER_BIND_CONTACT="customer_bind_contact";
	/**
	 * Both child screens share this request code, so onActivityResult cannot tell which one
	 * returned and treats them the same.
	 */
	private final static int CUSTOMER_BIND_CONTACT_SUCC=2003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("customer")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		setContentView(R.layout.activity_cusbindcontact_way);
		initView();
	}
	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.relevance_contact));
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.activity_cusbindcontact_way_list)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent intent=new Intent(CusBindContactWayActivity.this,CusBindContactListActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("customer", getIntent().getSerializableExtra("customer"));
					intent.putExtras(bundle);
					startActivityForResult(intent, CUSTOMER_BIND_CONTACT_SUCC);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		((TextView)findViewById(R.id.activity_cusbindcontact_way_input)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// A blank Contact, wrapped in a BeanBindObject under "binding_object_extra",
					// is the form's starting bean.
					BeanBindObject bo = new BeanBindObject(new Contact());
					Intent it=new Intent(CusBindContactWayActivity.this,ContactAddActivity.class);
					it.putExtra("binding_object_extra", bo);
					it.putExtra(CUSTOMER_BIND_CONTACT, CUSTOMER_BIND_CONTACT);
					Bundle bundle=new Bundle();
					bundle.putSerializable("customer", getIntent().getSerializableExtra("customer"));
					it.putExtras(bundle);
					startActivityForResult(it,CUSTOMER_BIND_CONTACT_SUCC);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result other than RESULT_OK, including a cancel, leaves this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CUSTOMER_BIND_CONTACT_SUCC:
				try {
					setResult(RESULT_OK, getIntent());
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
}

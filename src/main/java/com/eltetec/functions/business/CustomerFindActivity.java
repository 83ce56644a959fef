/*
 * Shows a searchable list of customers, loaded through the CmdUrl constant named by the "findCMD"
 * intent extra. onCreate wires the views first, because showData needs mClientListView, and then
 * calls load. load builds a handler that turns each JSON array it receives into CrmCustomer
 * objects and appends them to the shared mData list. showData passes that list, the handler, the
 * command and an optional filter object to MyListAdapter, which is also registered as the list's
 * scroll and item-click listener. search empties mData and passes the typed text to the adapter's
 * searchOnLine.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.CrmCustomer;
import com.eltetec.functions.crm.CustomerService;
import com.eltetec.res.R;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 客户查询
*/
public class CustomerFindActivity extends BaseActivity{
	
	private ListView mClientListView;
	private EditText mEditTextCliet;

	/**
	 * The one list shared by the handler and the adapter; every load call replaces it with a new
	 * instance.
	 */
	private ArrayList<CrmCustomer> mData;
	private MyListAdapter m_adapter;
	private ListAdapterBySales listAdapterBySales;
	/**
	 * Request code that onActivityResult matches in order to rebuild the list.
	 */
	private static final int RE_LOAD_CUSTOMER = 2001;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_clientele);
		
		initView();
		load();
	}
	
	private void load() {
		DbSynchronizeHandler handler = new DbSynchronizeHandler () {

			// Appends rather than replaces, so each batch delivered to the handler adds to the
			// rows already shown.
			public void synchronizeObject(JSONArray array) {

				ArrayList<CrmCustomer> list = CustomerService.newInstance(
						CustomerFindActivity.this).getCustomerList(array);
				mData.addAll(list);
			}

			// Always returns an empty array, so no local rows are offered to the handler.
			public JSONArray getLocalData(Activity activity,
					JSONObject params, int offset, int limit) {
				JSONArray locArr=new JSONArray();
				return locArr;
			}
		};
		// The handler reads the field when it runs, not when it is built, so creating the list
		// after the handler still makes it append here.
		mData = new ArrayList<CrmCustomer>();
		
		showData(handler, mData);
	}
	
	private void showData(DbSynchronizeHandler handler,ArrayList<CrmCustomer> mData) {
		JSONObject jsonObject =new JSONObject();
		// With no "params" extra, the filter object stays empty as {}.
		if(TextUtils.isEmpty(this.getIntent().getStringExtra("params"))){
			
		}else{
			if(!(this.getIntent().hasExtra("listString"))){
				// Without "listString" the method returns before any adapter exists, so on a first
				// load the list stays empty and search() returns early.
				return;
			}
			ArrayList<String> users =this.getIntent().getStringArrayListExtra("listString");
			JSONArray arr=new JSONArray();
			// Blank entries are dropped: params "ids" with ["a","","b"] produces
			// {"ids":["a","b"]}.
			for (int i = 0; i < users.size(); i++) {
				if(!(TextUtils.isEmpty(users.get(i)))){
					arr.put(users.get(i));
				}
			}
			
			try {
				jsonObject.put(this.getIntent().getStringExtra("params"), arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Enum valueOf throws if "findCMD" is null or is not the name of a CmdUrl constant.
		m_adapter = new MyListAdapter(this, mData, mClientListView,
				handler,CmdUrl.valueOf(this.getIntent().getStringExtra("findCMD")),jsonObject);
		mClientListView.setAdapter(m_adapter);
		mClientListView.setOnScrollListener(m_adapter);
		mClientListView.setOnItemClickListener(m_adapter);
	}
	
	private void initView() {
		ImageView back=(ImageView) this.findViewById(R.id.syrenia_topview_backimg);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomerFindActivity.this.finish();
			}
		});
		TextView ok=(TextView) this.findViewById(R.id.syrenia_topview_btnOk);
		ok.setVisibility(View.GONE);
		TextView title=(TextView) this.findViewById(R.id.syrenia_topview_title);
		title.setText(this.getIntent().getStringExtra("topName"));
		mClientListView = (ListView) this
				.findViewById(R.id.clientlistView);
		mEditTextCliet=(EditText) this
				.findViewById(R.id.syrenia_search_box_input);
		mEditTextCliet.setHint("搜索客户");
		ImageView serch=(ImageView) this.findViewById(R.id.syrenia_search_box_img);
		serch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reload happens only when the result is RESULT_OK and the request code is
		// RE_LOAD_CUSTOMER; load then replaces both mData and the adapter.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		
		case RE_LOAD_CUSTOMER:
			try {

				load();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		

		default:
			break;
		}
	}
	
	/**
	 * 模糊查询
	 */
	public void search() {

		if (m_adapter == null) {
			return;
		}
		// Clears the old rows first so that the online results do not mix with them.
		mData.clear();
		
		String incName = mEditTextCliet.getText().toString();
		m_adapter.searchOnLine(incName);
		
	}



	
}

/*
 * Lists the user's customers so one can be chosen for a personal contact, then creates a CRM
 * contact under that customer on the server. onCreate runs initView, which looks up the views. It
 * then runs load, which creates the shared list mData and the inner adapter; the adapter pages
 * customers from CmdUrl.crmFindMyCustomer, and its handler appends each parsed page to mData.
 * Tapping a row opens a confirmation dialog. Confirming copies the PersonalContact intent extra
 * into a new CrmContact and posts it; on success the screen returns RESULT_OK with its incoming
 * intent and closes.
 */
package com.eltetec.functions.crm.crmcontact;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.entity.CrmPersonalContact;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.functions.crm.CustomerService;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactBindCusListActivity extends BaseActivity  {
	
	private ListView mClientListView;
	
	private EditText mEditTextCliet;
	
	/**
	 * Backing list, shared by reference with the adapter's data field: the handler in load appends
	 * to it and the search button empties it.
	 */
	private ArrayList<CrmCustomer> mData;
	
	/**
	 * Adapter created in load; it is also the list's scroll listener and item click listener.
	 */
	private MyCustomerListAdapter m_adapter;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientele);
		
		// initView must run first because load reads mClientListView, which initView looks up.
		initView();
		load();
	}
	
	
	private void initView(){
		
		ImageView imgviewBack = (ImageView) this.findViewById(R.id.syrenia_topview_backimg);
		imgviewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView topviewTitle = (TextView) this.findViewById(R.id.syrenia_topview_title);
		topviewTitle.setText(this.getResources().getString(R.string.selecter_customer));
		//右侧按钮
		TextView btnOk = (TextView) this.findViewById(R.id.syrenia_topview_btnOk);
		btnOk.setVisibility(View.GONE);
		
		//列表和搜索区域
		mClientListView = (ListView) findViewById(R.id.clientlistView);
		mEditTextCliet = (EditText) findViewById(R.id.syrenia_search_box_input);
		mEditTextCliet.setHint("搜索客户");
		ImageView img_search = (ImageView) findViewById(R.id.syrenia_search_box_img);
		
		
		
		// The handler reads mData and m_adapter only when clicked; both are assigned in load,
		// which onCreate runs after initView.
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are cleared first because the handler in load only appends to mData, never
				// replaces it.
				mData.clear();
				String strKey = mEditTextCliet.getText().toString();
				m_adapter.searchOnLine(strKey);
			}
		});
		
	}
	
	private void load() {
		
		DbSynchronizeHandler dbHandler = new DbSynchronizeHandler() {

			// Parses each response page into customers through CustomerService and appends them,
			// so pages pile up in the order they arrive.
			@Override
			public void synchronizeObject(JSONArray responseArray) {
				ArrayList<CrmCustomer> list = CustomerService.newInstance(ContactBindCusListActivity.this).getCustomerList(responseArray);
				mData.addAll(list);

			}

			// Returns an empty array for every request, so no rows come from local storage on this
			// screen.
			@Override
			public JSONArray getLocalData(Activity activity, JSONObject requestData, int start,
					int limit) {
				JSONArray responseData = new JSONArray();
				return responseData;
			}

		};
		
				
		// This same list object is kept by the adapter and filled by the handler, so all of them
		// see each change.
		mData = new ArrayList<CrmCustomer>();
		// The customer query starts from an empty request object.
		m_adapter = new MyCustomerListAdapter(this, mData,mClientListView, dbHandler, CmdUrl.crmFindMyCustomer, new JSONObject());
		mClientListView.setAdapter(m_adapter);
		mClientListView.setOnScrollListener(m_adapter);
		mClientListView.setOnItemClickListener(m_adapter);
	}
	
	
	/**
	 * 列表数据适配
	 */
	class MyCustomerListAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener{
		
		private Activity activity;
		
		private ArrayList<CrmCustomer> data;
		
		
		public MyCustomerListAdapter(Activity activity,ArrayList<CrmCustomer> data,ListView listView,DbSynchronizeHandler dbSynchronizeHandler, CmdUrl cmdUrl, JSONObject requestData){
			super(activity, listView, dbSynchronizeHandler, cmdUrl, requestData);
			this.activity = activity;
			this.data = data;
		}
		
		/**
		 * Inflates a fresh client_item row on every call and ignores the passed itemView, so row
		 * views are not reused.
		 */
		@Override
		protected View createItemView(View itemView, int position,
				ViewGroup viewGroup) {
			itemView = this.activity.getLayoutInflater()
					.inflate(R.layout.client_item, viewGroup, false);
			return itemView;
		}

		/**
		 * Fills the row from the customer at position in data rather than from itemData. A
		 * position at or past the list size leaves the row untouched, for example position 3 when
		 * three customers are loaded.
		 */
		@Override
		protected void updateItemView(int position, JSONObject itemData,
				View itemView) {
			
			if(data != null && data.size() > position){
				if(data.size() == 0){
					return;
				}else{
					
					CrmCustomer customer = data.get(position);
					TextView textFullname = (TextView) itemView.findViewById(R.id.client_fullname);
					TextView textContactName = (TextView) itemView.findViewById(R.id.client_conatctname);
					
					//客户简称
					String brifName = customer.getBriefName();
					// An empty brief name leaves the freshly inflated layout's own text in place.
					if(!TextUtils.isEmpty(brifName)){
						textFullname.setText(brifName);
					}
					
					/**
					 * 显示客户关联联系人
					 */
					if(customer.getContactList() == null){
						// Contacts are looked up once per customer and stored on it, so later
						// binds of the same row skip the lookup while the stored result is
						// non-null.
						customer.setContactList(CrmContactService.newInstance(activity).getCusContacts(customer.getId()));
					}
					
					// Only the first contact is shown: its name, then a space and its title when
					// the title is not empty, so name N and title T give "N T".
					if(customer.getContactList() != null && customer.getContactList().size() > 0){
						CrmContact c = customer.getContactList().get(0);
						StringBuffer sb = new StringBuffer();
						sb.append(c.getName());
						if(!TextUtils.isEmpty(c.getTitle())){
							sb.append(" ").append(c.getTitle());
						}
						
						textContactName.setText(sb.toString());
					}else{
						// Customers with no contacts get an empty second line.
						textContactName.setText("");
					}
				}
				
			}
		}
		
		
		
		
		/**
		 * 点击列表项
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps past the end of the loaded list do nothing.
			if(data == null || data.size() <= position){
				return;
			}
			Log.d("follow", data.get(position).toString()+"--");
			showDialog(position);
		}
		
		private void showDialog(final int position){
			// The contact to bind comes from the PersonalContact extra forwarded by
			// ContactBindCusWayActivity; it is read once and used by both the message and the
			// confirm button.
			final CrmPersonalContact personalContact = (CrmPersonalContact)activity.getIntent().getSerializableExtra("PersonalContact");
			
			final CustomDialog dialogView = new CustomDialog(activity, R.layout.dialog_view, R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle(ContactBindCusListActivity.this.getResources().getString(R.string.contact_bind_cus_title));
			StringBuffer sb = new StringBuffer();
			sb.append(ContactBindCusListActivity.this.getResources().getString(R.string.customer_name)+" ").append(mData.get(position).getBriefName()).append("\n ")
				.append(ContactBindCusListActivity.this.getResources().getString(R.string.contact_name)+" ").append(personalContact.getName());
			dialogView.getTextTitle().setText(sb.toString());
			dialogView.setCancelable(false);
			dialogView.showD();
			dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						dialogView.dismiss();
						// Builds a new contact under the chosen customer's id by copying the
						// personal contact field by field: note becomes remark, duty becomes title
						// and mobile becomes mobile phone.
						CrmContact contact = new CrmContact();
						contact.setCustomerId(mData.get(position).getId());
						contact.setCreateDate(personalContact.getCreateTime());
						contact.setEmail(personalContact.getEmail());
						contact.setMobilePhone(personalContact.getMobile());
						contact.setName(personalContact.getName());
						contact.setPhone(personalContact.getPhone());
						contact.setRemark(personalContact.getNote());
						contact.setSex(personalContact.getSex());
						contact.setTitle(personalContact.getDuty());
						loadContact(contact);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
		}

		private void loadContact(CrmContact contact){
			// Serializes the contact, then sets addPersonalContact to the string "false" before
			// posting to crmAddContact.
			JSONObject responseData = contact.getJsonObjLoad();
			JsonUtil.setString(responseData, "addPersonalContact", "false");
			Invoke invoke = new Invoke(ContactBindCusListActivity.this);
			invoke.getEntCommandCall().jsonInvoke(
				CmdUrl.crmAddContact, responseData, new SuccessCallback<JSONObject>() {
					
					@Override
					public void onResult(JSONObject responseData) {
						try {
							// Only a true success flag counts. A false flag or a failed request
							// shows the same failure toast and keeps this screen open, and a
							// missing flag throws JSONException, which is only printed.
							boolean success = responseData.getBoolean("success");
							if(success){
								Toast.makeText(ContactBindCusListActivity.this, ContactBindCusListActivity.this.getResources().getString(R.string.success_submit), Toast.LENGTH_SHORT).show();
								// Returning RESULT_OK with the incoming intent lets
								// ContactBindCusWayActivity close as well.
								ContactBindCusListActivity.this.setResult(RESULT_OK, getIntent());
								ContactBindCusListActivity.this.finish();
							}else{
								Toast.makeText(ContactBindCusListActivity.this, ContactBindCusListActivity.this.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}, new FailureCallback(){

				@Override
				public void onFailure(Throwable error) {
					Toast.makeText(ContactBindCusListActivity.this, ContactBindCusListActivity.this.getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
				}
				
			});
		}
	}
	
	
}

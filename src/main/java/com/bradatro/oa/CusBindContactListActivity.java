/*
 * Lets the user choose one of their contacts that is not yet bound to a customer, and bind it to
 * the customer passed in the "customer" extra. load builds request parameters and gives them, with
 * the "crmFindMyUnboundContact" command, to a LazyLoadImAdapter subclass. That adapter also acts
 * as the list's scroll and item-click listener. Results come through a DbSynchronizeHandler, which
 * parses each JSON array into Contact objects and appends them to mData, the list the adapter
 * draws from. Tapping a row opens a confirmation dialog; confirming sends the customer's JSON,
 * with the chosen contact nested under "contact", to Customer.loadCustomer.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.im.imenum.UserContactsRootEnum;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;
import com.bradatro.platform.service.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusBindContactListActivity extends BaseActivity implements IOaInterface{

	private EditText mEditTextSearch;
	private ArrayList<Contact> mData;
	private CusBindContactListAdapter mAdapter;
	private ListView mListView;
	private ImageView mImgSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().hasExtra("customer")) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
			finish();
		}
		setContentView(R.layout.activity_customer_im);
		initView();
		// initView must run first, because load reads the search box and attaches the adapter to
		// mListView.
		load();
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择一个联系人");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("新增");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		mEditTextSearch = (EditText) findViewById(R.id.syrenia_search_box_input);
		mEditTextSearch.setHint(getResources().getString(R.string.search_contact));
		mImgSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
		mImgSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the shared list before the adapter searches with the typed text. mData
				// is created in load, so this relies on load having run.
				mData.clear();
				String input = mEditTextSearch.getText().toString();
				mAdapter.searchOnLine(input);
			}
		});
		mListView = (ListView) findViewById(R.id.customer_im_listView);
	}

	private void load() {
		JSONObject params = new JSONObject();
		// "type" is the C constant of UserContactsRootEnum; "name" is the trimmed search text,
		// which is empty on the first load.
		JsonHelper.setString(params, "type", UserContactsRootEnum.C.toString());
		JsonHelper.setString(params, "name", mEditTextSearch.getText().toString().trim());
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {

			@Override
			public void synchronizeObject(JSONArray array) {
				try {
					// A parse exception is printed and leaves mData unchanged; a null list adds
					// nothing.
					ArrayList<Contact> list = JsonAnalysis.getContactList(array);
					if (list!=null) {
						mData.addAll(list);					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity activity,
					JSONObject params, int start, int limit) {
				// Always returns an empty array, so no local rows are offered.
				return new JSONArray();
			}
		};
		// Created here and passed by reference to the adapter, so rows appended by
		// synchronizeObject are the ones the adapter shows.
		mData = new ArrayList<Contact>();
		mAdapter = new CusBindContactListAdapter(this, mData, mListView, handler, "crmFindMyUnboundContact", params);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		
	}

	class CusBindContactListAdapter extends LazyLoadImAdapter implements
	OnItemClickListener, IOaInterface {
		private ArrayList<Contact> mData;
		private Activity activity;
		public CusBindContactListAdapter(Activity activity,
				ArrayList<Contact> mData, ListView mClientListView,
				DbSynchronizeHandler handler, String SERVICECOMMON,
				JSONObject json) {
			super(activity, mClientListView, handler, SERVICECOMMON, json);
			this.activity=activity;
			this.mData = mData;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores taps at negative positions or beyond the rows loaded so far.
			if (mData == null || position < 0 || mData.size() <= position) {
				return;
			}
			showDialog(position);
		}

		private void showDialog(final int position) {
			// The customer is read from the intent on every tap, so this relies on the "customer"
			// extra being present.
			final Customer customer=(Customer) activity.getIntent().getSerializableExtra("customer");
			final CustomDialog dialogView=new CustomDialog(activity, R.layout.dialog_view,R.style.Transparent);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.setTitle("您正在创建客户");
			// The message has two lines: the customer label with its brief name, then the contact
			// label with the chosen contact's name.
			StringBuffer buffer=new StringBuffer();
			buffer.append(getResources().getString(R.string.customer_name)+" ").append(customer.getBriefName()).append("\n ")
			.append(getResources().getString(R.string.contact_name)+" ").append(mData.get(position).getName());
			dialogView.getTextTitle().setText(buffer.toString());
			dialogView.setCancelable(false);
			dialogView.showD();
			
			dialogView.getBtnSure().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						dialogView.dismiss();
						// Builds the customer's JSON, then adds the chosen contact's load JSON
						// under "contact". If either step throws, the exception is printed and
						// nothing is sent.
						JSONObject jsonObject=customer.getJsonFromClass(CusBindContactListActivity.this);
						jsonObject.put("contact",mData.get(position).getJsonObjLoad());
						Customer.loadCustomer(CusBindContactListActivity.this, jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialogView.getBtnCancel().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
		}
		@Override
		protected View createItemView(View convertView, int position,
				ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = activity.getLayoutInflater().inflate(R.layout.cusbind_contactlist_adapter_item, parent, false);
			return view;
		}

		@Override
		protected void updateItemView(int position, JSONObject itemData,
				View convertView) {
			// Leaves the row unbound when position is outside mData.
			if (mData == null || mData.size() <= position|| mData.size() == 0) {
				return;
			}

			TextView txtEmpName = (TextView) convertView.findViewById(R.id.cusbind_contactlist_adapter_item_name);
			TextView txtDeptName = (TextView) convertView.findViewById(R.id.cusbind_contactlist_adapter_item_customername);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.cusbind_contactlist_adapter_item_icon);
			CheckBox box=(CheckBox) convertView.findViewById(R.id.cusbind_contactlist_adapter_item_checkbox);
			Contact item=mData.get(position);
			if (item != null) {
				StringBuffer buffer=new StringBuffer();
				// An empty name or customer name leaves that text blank, and the icon is always
				// the default drawable.
				if (!TextUtils.isEmpty(item.getName())) {
					buffer.append(item.getName());
				}
				txtEmpName.setText(buffer.toString());
				if (!TextUtils.isEmpty(item.getCustomerName())) {
					txtDeptName.setText(item.getCustomerName());
				}else {
					txtDeptName.setText("");
				}
				imageViewIcon.setBackgroundResource(R.drawable.icon_default);
			}
		}

	}
}

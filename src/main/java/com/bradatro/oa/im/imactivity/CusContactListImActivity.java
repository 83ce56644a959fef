/*
 * Shows a searchable list of customer contacts, loaded from the server or, when the device is
 * disconnected, from the local database. onCreate builds the views and then calls load, which
 * creates a DbSynchronizeHandler and hands it to the inner CustomerAdapter. The handler and the
 * adapter share one mData list: the handler appends parsed contacts to it, and the adapter draws
 * each row from it by position. A search clears that list and asks the adapter to search online or
 * offline. Tapping a row opens a detail screen for a result, and an OK result reruns the search.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharp.android.ncr.ocr.OCRItems;
import cn.sharp.android.ncr.ocr.OCRManager;
import cn.sharp.android.ncr.thread.RecFromFileThread;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imenum.UserContactsRootEnum;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.widget.CallPhoneDialog;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;
import com.bradatro.platform.service.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名: CusContactListImActivity 功能: 客户-联系人
 */

public class CusContactListImActivity extends BaseActivity implements IOaInterface {

	/**
	 * Request code for the detail screen; onActivityResult reruns the search only when this code
	 * comes back with RESULT_OK.
	 */
	public static final int DO_SEARCH = 101;

	private ListView mListView;

	/**
	 * load passes this same object to CustomerAdapter, and doSearch clears it in place. If it were
	 * reassigned after load, the adapter would keep reading the old list.
	 */
	private ArrayList<Contact> mData;
	
	private EditText mEditTextSearch;
	/** 搜索按钮 */
	private ImageView mImgSearch;

	/** 用于请求服务端 */
	private CustomerAdapter mCustomerAdapter;

	private OaApplication mApp;

	private int contactAddSuccCount;
	private int contactAddFailCount;
	private OCRManager ocrManager;
	private OCRItems ocrItems;
	private RecFromFileThread recFromFileThread;
	private ProgressDialog pd;
	private String systemCameraFileUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_im);
		mApp = (OaApplication) getApplication();
		ocrManager = new OCRManager();
		// initView must run before load, because load reads mEditTextSearch and attaches the
		// adapter to mListView.
		initView();
		load();

	}

	private void load() {

		JSONObject params = new JSONObject();
		// Limits the request to customer contacts and filters by the trimmed search box text,
		// which is empty on first load.
		JsonHelper.setString(params, "type", UserContactsRootEnum.C.toString()); // C(客户)
		JsonHelper.setString(params, "name", mEditTextSearch.getText().toString().trim());

		DbSynchronizeHandler handler = new DbSynchronizeHandler() {

			// Receives rows fetched from the server and appends the parsed contacts to mData. In
			// online-search mode it also saves them to the local contact store. Exceptions are
			// printed and swallowed, so a bad batch leaves the list unchanged.
			@Override
			public void synchronizeObject(JSONArray contactDatas) {
				try {
					ArrayList<Contact> datas = JsonAnalysis.getContactList(contactDatas);
					if (datas != null) {
						mData.addAll(datas);
					}
					if (mCustomerAdapter.isOnLineSearch()) {
						Contact.saveContactList(CusContactListImActivity.this, datas);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Offline path: reads one page from the local database, adds clones of the parsed
			// contacts to mData, and returns the raw JSON page. On failure it returns an empty
			// array.
			@Override
			public JSONArray getLocalData(Activity activity, JSONObject params, int pageIndex, int pageSize) {
				// 离线时从本地数据库分页获取数据，并加入列表数据
				JSONArray contactArr = new JSONArray();
				try {
					contactArr = Contact.getLocDataFromDb(CusContactListImActivity.this, params, pageIndex, pageSize);
					ArrayList<Contact> datas = JsonAnalysis.getContactList(contactArr);
					for (Contact data : datas) {
						mData.add((Contact) data.clone());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return contactArr;
			}
		};
		// The anonymous handler reads the mData field when its callbacks run, not when it is
		// created. So the list only needs to exist before the adapter can trigger them.
		mData = new ArrayList<Contact>();
		mCustomerAdapter = new CustomerAdapter(this, mData, mListView, handler, "searchUserContacts", params);

		mListView.setAdapter(mCustomerAdapter);

		mListView.setOnScrollListener(mCustomerAdapter);
		mListView.setOnItemClickListener(mCustomerAdapter);
		// When disconnected, an offline search with an empty term fills the list from the local
		// database straight away.
		if (mApp.isDisConnected()) {
			mCustomerAdapter.searchOffLine("");
		}
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("客户-联系人");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("新增");
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

		mEditTextSearch = (EditText) findViewById(R.id.syrenia_search_box_input);
		mEditTextSearch.setHint(this.getResources().getString(R.string.search_contact));
		mImgSearch = (ImageView) findViewById(R.id.syrenia_search_box_img);
		mImgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		mListView = (ListView) findViewById(R.id.customer_im_listView);
	}

	/**
	 * Clearing the shared list first makes the new results replace the old rows instead of being
	 * appended to them. Unlike load, this uses the untrimmed box text.
	 */
	protected void doSearch() {
		mData.clear();
		String input = mEditTextSearch.getText().toString();
		if (mApp.isDisConnected()) {
			mCustomerAdapter.searchOffLine(input);
		} else {
			mCustomerAdapter.searchOnLine(input);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case DO_SEARCH:
				doSearch();
				break;
			}
		}
	}

	/**
	 * Row views are filled from the activity's mData by position, while the JSONObject passed to
	 * updateItemView is not read.
	 */
	class CustomerAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener, IOaInterface {

		private Activity activity;
		private ArrayList<Contact> mData;

		public CustomerAdapter(Activity activity, ArrayList<Contact> mData, ListView mEmployeeCustomerLv,
				DbSynchronizeHandler syncHandler, String method, JSONObject param) {
			super(activity, mEmployeeCustomerLv, syncHandler, method, param);
			this.activity = activity;
			this.mData = mData;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Assumes the list position matches the index in mData, which holds as long as rows
			// are drawn from the same list.
			final Contact item = mData.get(position);
			Intent intent = new Intent(activity, CusContactImDetialActivity.class);
			Bundle bundle = new Bundle();
			if (item != null) {
				bundle.putSerializable("Contact", item);// 传递联系对象

				intent.putExtras(bundle);
				// Started for a result with DO_SEARCH, so returning with OK refreshes the list.
				startActivityForResult(intent, DO_SEARCH);
			}
		}

		@Override
		protected View createItemView(View adapterView, int position, ViewGroup parent) {
			// Inflates a new row each time and does not reuse the view passed in.
			View view = activity.getLayoutInflater().inflate(R.layout.activity_customerim_adapter_item, parent, false);
			return view;
		}

		@Override
		protected void updateItemView(int position, JSONObject data, View adapterView) {
			// Skips binding when position is past the loaded data. For example, position 5 with 5
			// contacts gives size 5 < 6, so nothing is drawn.
			if (mData == null || mData.size() < (position + 1) || mData.size() == 0)
				return;

			TextView txtEmpName = (TextView) adapterView.findViewById(R.id.customer_adapter_item_name);
			TextView txtDeptName = (TextView) adapterView.findViewById(R.id.customer_adapter_item_customername);
			ImageView imageViewIcon = (ImageView) adapterView.findViewById(R.id.customer_adapter_item_icon);
			ImageView callImg = (ImageView) adapterView.findViewById(R.id.customer_adapter_item_call);
			final Contact item = mData.get(position);
			if (item != null) {

				StringBuffer name = new StringBuffer();
				name.append(item.getName());
				// The mobile number takes priority over the landline. With an empty mobile and
				// phone "123", the label reads "name 123"; with both empty, only the name shows.
				String phone = "";
				if (TextUtils.isEmpty(item.getMobilePhone())) {
					phone = item.getPhone();
				} else {
					phone = item.getMobilePhone();
				}
				if (!TextUtils.isEmpty(phone)) {
					name.append(" ").append(phone);
				}

				txtEmpName.setText(name.toString());
				if (!TextUtils.isEmpty(item.getCustomerName())) {
					txtDeptName.setText(item.getCustomerName());
				} else {
					txtDeptName.setText(getResources().getString(R.string.no_customer));
				}

				// Hides the call button when neither number exists. The click listener repeats the
				// mobile-first choice, using the item captured for this row.
				if (TextUtils.isEmpty(item.getMobilePhone()) && TextUtils.isEmpty(item.getPhone())) {
					callImg.setVisibility(View.GONE);
				} else {
					callImg.setVisibility(View.VISIBLE);
					callImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String phone = "";
							if (TextUtils.isEmpty(item.getMobilePhone())) {
								phone = item.getPhone();
							} else {
								phone = item.getMobilePhone();
							}
							CallPhoneDialog callPhoneDialog = new CallPhoneDialog(activity, phone, item.getName());
							callPhoneDialog.setCanceledOnTouchOutside(true);
							callPhoneDialog.showD();
						}
					});
				}
				// Every row gets the same default icon, whatever the contact.
				imageViewIcon.setBackgroundResource(R.drawable.icon_default);

			}
		}

	}



}

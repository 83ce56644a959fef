/*
 * Shows a customer list whose server query depends on how the activity was started. The "findCMD"
 * extra names the command, "topName" gives the title, and "params" with "listString" gives an
 * optional filter. load builds a DbSynchronizeHandler that clones each parsed Customer into mData.
 * showData then wraps that handler in a MyListAdapter, which serves as the list's adapter, scroll
 * listener and click listener. search clears mData and asks the same adapter to search online or
 * offline, depending on the connection state.
 */
package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFindActivity extends BaseActivity implements
		IOaInterface {
	private static final int RE_LOAD_CUSTOMER = 2001;
	private MyListAdapter m_adapter;
	private EditText mEditTextCliet;
	private ListView mClientListView;
	/**
	 * Static, and set from getApplication() in each onCreate.
	 */
	private static OaApplication mApp;
	private ListAdapterBySales listAdapterBySales;
	private ArrayList<Customer> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientele);
		mApp = (OaApplication) getApplication();
		initView();
		load();
	}

	private void load() {
		// Parsed customers are cloned one by one into mData, the same list the adapter was given;
		// a parse failure is logged and adds nothing.
		DbSynchronizeHandler mDataModel = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray jsons) {
				try {
					ArrayList<Customer> customerList = JsonAnalysis
							.GetClient(CustomerFindActivity.this, jsons,
									true);
					Iterator<Customer> it = customerList.iterator();
					while (it.hasNext()) {
						mData.add((Customer) ((Customer) it.next()).clone());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Returns an empty array, so this handler supplies no locally stored rows for any
			// start or limit.
			@Override
			public JSONArray getLocalData(Activity activity, JSONObject body,
										  int start, int limit) {
				JSONArray locArr = new JSONArray();
				return locArr;
			}
		};
		// A reload replaces both mData and the adapter, so rows of the earlier list are not
		// carried over.
		mData = new ArrayList<Customer>();
		showData(mDataModel, mData);
	}

	private void showData(final DbSynchronizeHandler mDataModel,
						  ArrayList<Customer> mData) {
		JSONObject jsonObject = new JSONObject();
		// Builds the filter body from the selected ids, skipping empty strings. For example,
		// params "status" and listString ["1","","4"] give {"status":["1","4"]}, and without
		// "params" the body stays an empty object.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("params"))) {

			// With "params" set but no "listString" extra, the method returns before any adapter
			// is created, so m_adapter stays null and a later search does nothing.
			if (!getIntent().hasExtra("listString"))return;
			ArrayList<String> list=getIntent().getStringArrayListExtra("listString");
			JSONArray jayy=new JSONArray();
			for (int i = 0; i <list.size() ; i++) {
				if(!TextUtils.isEmpty(list.get(i))){
					jayy.put(list.get(i));
				}
			}
			try {
				jsonObject.put(getIntent().getStringExtra("params"), jayy);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		m_adapter = new MyListAdapter(this, mData, mClientListView,
				mDataModel,getIntent().getStringExtra("findCMD"), jsonObject, mApp);
		mClientListView.setAdapter(m_adapter);
		mClientListView.setOnScrollListener(m_adapter);
		mClientListView.setOnItemClickListener(m_adapter);
		// When disconnected, the list starts from an offline search with an empty term.
		if (mApp.isDisConnected())
			m_adapter.searchOffLine("");
	}


	private void initView() {
		ImageView backImage = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getIntent().getStringExtra("topName"));
		mClientListView = (ListView) findViewById(R.id.clientlistView);
		mEditTextCliet = ((EditText) findViewById(R.id.syrenia_search_box_input));
		mEditTextCliet.setHint("搜索客户");
		ImageView searchImage = (ImageView) findViewById(R.id.syrenia_search_box_img);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful RE_LOAD_CUSTOMER result reloads the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RE_LOAD_CUSTOMER:{
					try {
						load();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}


	public void search() {
		// Does nothing until showData has created the adapter.
		if (m_adapter == null) {
			return;
		}
		// Clears the shared list first so results of the new search do not append to the old ones.
		mData.clear();
		String attribute = mEditTextCliet.getText().toString();
		if (mApp.isDisConnected())
			m_adapter.searchOffLine(attribute);
		else
			m_adapter.searchOnLine(attribute);

	}

}

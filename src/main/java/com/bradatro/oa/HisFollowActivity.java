/*
 * Lists the current user's follow-up records in a paged ListView. A FollowUpAdapter is built with
 * the list, a DbSynchronizeHandler, the command name "crmFindMyFollowup" and empty parameters. The
 * same adapter is set as the list's adapter, scroll listener and item-click listener. The handler
 * parses each JSONArray it receives into FollowUp objects and appends them to data, the same list
 * the adapter was built with.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisFollowActivity extends BaseActivity implements IOaInterface {
	private ListView mListView;
	/**
	 * Backing list shared with the adapter; it grows only through synchronizeObject.
	 */
	private ArrayList<FollowUp> data;
	private FollowUpAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initView();
		loadDate();
	}

	private void initView() {
		/* 返回键 */
		ImageView mBackImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HisFollowActivity.this.finish();
			}
		});

		TextView mBtnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		mBtnOk.setVisibility(View.GONE);
		TextView mTitle = (TextView) findViewById(R.id.syrenia_topview_title);
		mTitle.setText(getResources().getString(R.string.his_follow));
	}

	/**
	 * 主要适配器
	 */
	private void loadDate() {
		try {
			// The handler reads the data field when it runs, not when it is created, so the
			// assignment below must happen before the adapter triggers any load.
			DbSynchronizeHandler synchronizeHandler = new DbSynchronizeHandler() {
				@Override
				public void synchronizeObject(JSONArray arr) {
					try {
						ArrayList<FollowUp> list = (ArrayList<FollowUp>) JsonAnalysis.getFollowUpList(arr);
						// A null parse result is skipped; a parse exception is printed and nothing
						// is appended.
						if (list != null) {
							data.addAll(list);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
					return new JSONArray();
				}
			};
			data = new ArrayList<FollowUp>();
			mListView = (ListView) findViewById(R.id.listView);
			// Empty request parameters: no filter is sent with this command.
			JSONObject jsonObject = new JSONObject();
			m_adapter = new FollowUpAdapter(this, data, mListView, synchronizeHandler, "crmFindMyFollowup", jsonObject);
			mListView.setAdapter(m_adapter);
			mListView.setOnScrollListener(m_adapter);
			mListView.setOnItemClickListener(m_adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

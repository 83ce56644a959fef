/*
 * Shows one customer's follow-up history in a list whose pages come from the server through
 * HisFollowAdapter. The customer id comes from the hosting activity's intent extra customerID, the
 * same key MyListAdapter puts when opening a customer. A DbSynchronizeHandler appends each parsed
 * batch to mData, the list the adapter reads its rows from, and supplies no local data. The
 * adapter also serves as the list's click and scroll listener.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisFollowFragment extends Fragment {
	private ListView mListView;
	private HisFollowAdapter hAdapter;
	private ArrayList<FollowUp> mData;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_public_list_rule, container,
				false);
		view.findViewById(R.id.re_client).setVisibility(View.GONE);
		mListView = (ListView) view.findViewById(R.id.listView_rule);

		mData = new ArrayList<FollowUp>();
		// Any failure while setting up the list is swallowed, so the view is still returned,
		// possibly without an adapter.
		try {
			getFollowupPlan();
		} catch (Exception e) {
		}
		return view;
	}

	// 历史跟进
	private void getFollowupPlan() {
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray array) {
				try {
					ArrayList<FollowUp> followUps = JsonUtil
							.getFollowUpList(array);
					if (followUps != null) {
						mData.addAll(followUps);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public JSONArray getLocalData(Activity acivity, JSONObject request,
					int start, int limit) {
				// No local data is supplied, so only what the server returns is shown.
				return new JSONArray();
			}
		};
		if (mData != null) {
			mData.clear();
		}

		JSONObject params = new JSONObject();
		JsonUtil.setString(params, "customerId", getActivity().getIntent().getStringExtra("customerID"));

		// true selects the contact follow-up display, so contact names are not put before the
		// content.
		hAdapter = new HisFollowAdapter(this.getActivity(), mData, mListView,
				handler, CmdUrl.crmFindMyCustomerFollowup, params, true);
		mListView.setAdapter(hAdapter);
		mListView.setOnItemClickListener(hAdapter);
		mListView.setOnScrollListener(hAdapter);
	}

}

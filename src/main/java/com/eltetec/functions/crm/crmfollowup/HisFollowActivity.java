/*
 * Runs a lazily loaded list fragment with pull-to-refresh that shows follow-up records fetched
 * through the crmFindMyFollowup command. onCreateView inflates the layout, hooks up the refresh
 * listener and creates the shared data list. initData and onRefresh both call loadDate. loadDate
 * builds a new FollowUpAdapter around that list, using a handler that supplies no local rows and,
 * in synchronizeObject, refills the list from parsed server records and stops the refresh spinner.
 * The adapter also serves as the list's scroll listener and item-click listener.
 */
package com.eltetec.functions.crm.crmfollowup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisFollowActivity extends LazyFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipeRefreshLayout;

	private View view;

	private ListView mListView;

	private FollowUpAdapter m_adapter;

	/**
	 * This is the same list object handed to the adapter, so changes made in synchronizeObject act
	 * on the adapter's data.
	 */
	private ArrayList<FollowUp> data;

	private Activity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.public_list_refresh_layout, container,
				false);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
		swipeRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setBackgroundColor(getResources().getColor(R.color.syrenia_bg));
		data = new ArrayList<FollowUp>();
		bindData();
		return view;
	}

	@Override
	protected void initData() {
		loadDate();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The stored activity is the context given to the adapter in loadDate, so the fragment has
		// to be attached before data is loaded.
		this.activity = activity;
	}

	private void loadDate() {
		try {
			DbSynchronizeHandler handler = new DbSynchronizeHandler() {

				@Override
				public JSONArray getLocalData(Activity activity,
						JSONObject params, int pageStart, int pageSize) {
					// Returns an empty array whatever the paging arguments are, so this handler
					// supplies no locally stored rows.
					return new JSONArray();
				}

				@Override
				public void synchronizeObject(JSONArray jsonArr) {

					try {
						// Clearing in place keeps the list object the adapter already holds; a new
						// list is created only when data is null.
						if (HisFollowActivity.this.data != null) {
							HisFollowActivity.this.data.clear();
						} else {
							HisFollowActivity.this.data = new ArrayList<FollowUp>();
						}

						ArrayList<FollowUp> list = JsonUtil
								.getFollowUpList(jsonArr);

						if (list != null)
							HisFollowActivity.this.data.addAll(list);

						// Stops the pull-to-refresh spinner once server data has been applied, so
						// a refresh started by onRefresh ends here.
						if (HisFollowActivity.this.swipeRefreshLayout != null)
							HisFollowActivity.this.swipeRefreshLayout
									.setRefreshing(false);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// Each call creates a new adapter with an empty parameter object, so a pull-to-refresh
			// rebuilds the whole list binding.
			m_adapter = new FollowUpAdapter(activity, data, mListView, handler,
					CmdUrl.crmFindMyFollowup, new JSONObject());
			mListView.setAdapter(m_adapter);
			mListView.setOnScrollListener(m_adapter);
			mListView.setOnItemClickListener(m_adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		loadDate();
	}

}

/*
 * Shows a subordinate's work reports in an endlessly paged list. Each time the user scrolls near
 * the end, onScroll starts requestData, but only while the IM service is connected and more data
 * may exist. A taskRunning compare-and-set keeps that to one request at a time. The request asks
 * for the next page, starting at the current data size, for the user id from the activity's
 * "userLocalId" extra. The response callbacks append the rows, decide whether the end has been
 * reached, and hide the loading footer. The flags shared between scrolling and callbacks decide
 * when that footer is shown or hidden.
 */
package com.eltetec.functions.subwork;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.functions.report.DepartDailyPaper;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下属工作汇报
 */
public class AllDailyPaperFragment extends Fragment implements OnScrollListener {
	private ListView mListView;
	private DailyPaperAdapterByPerson mAdapter;
	private ArrayList<DepartDailyPaper> data;
	/**
	 * Becomes true once a page comes back shorter than preFetchSize, and it then stops all further
	 * requests.
	 */
	private boolean allFetched = false;
	private int preFetchSize = 5;
	// 剩余几条开始启动收取数据任务
	private int nextFetchWhen = 3;
	/**
	 * Guards requestData so that only one request runs at a time. Both callbacks reset it.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	private ProgressBar loadMorePg;
	private TextView attActName;
	private View loadMoreView;
	/**
	 * The adapter position of the last visible row. It equals data.size() when the footer is the
	 * last visible row.
	 */
	private int lastVisibleIndex;
	private EltetecApplication application;
	/**
	 * Set by the callbacks so that the next onScroll hides the indicator once more.
	 */
	private boolean isViewDisappear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		application = (EltetecApplication) getActivity().getApplication();
		// The state is reset here because the fragment instance can outlive its view. A new view
		// must start paging again from an empty list.
		allFetched = false;
		lastVisibleIndex = 0;
		isViewDisappear = false;
		taskRunning = new AtomicBoolean(false);
		View view = inflater.inflate(R.layout.activity_public_list, container, false);
		view.findViewById(R.id.re_client).setVisibility(View.GONE);
		mListView = (ListView) view.findViewById(R.id.listView);
		// Any failure while setting up the list is swallowed, and the view is returned anyway.
		try {
			initView();
		} catch (Exception e1) {
		}
		return view;
	}

	private void initView() {
		data = new ArrayList<DepartDailyPaper>();
		mAdapter = new DailyPaperAdapterByPerson(getActivity(), data);
		mListView.setOnScrollListener(this);
		loadMoreView = getActivity().getLayoutInflater().inflate(R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		attActName = (TextView) loadMoreView.findViewById(R.id.tv);
		// The footer is not selectable. It sits at position data.size(), just after the last
		// report.
		mListView.addFooterView(loadMoreView, null, false);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The indicator is shown only when scrolling stops with the footer as the last visible
		// row.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == data.size()) {
			loadMorePg.setVisibility(View.VISIBLE);
			attActName.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 4 and visibleItemCount 7 give 10, the last visible adapter
		// position.
		int lastIndex = firstVisibleItem + visibleItemCount - 1;
		try {
			lastVisibleIndex = lastIndex;
			if (isViewDisappear) {
				loadMorePg.setVisibility(View.GONE);
				attActName.setVisibility(View.GONE);
				isViewDisappear = false;
			}
			// While disconnected, the indicator is hidden and no request is made.
			if (!application.getImService().isConnected()) {
				loadMorePg.setVisibility(View.GONE);
				attActName.setVisibility(View.GONE);
				return;
			}
			// totalItemCount includes the footer. With 10 reports and 11 rows, rows 4 to 10
			// visible leaves 11 - 11 = 0 below, which is under 3, so a fetch starts.
			if (((totalItemCount - (firstVisibleItem + visibleItemCount)) < nextFetchWhen) && !allFetched) {
				if (taskRunning.compareAndSet(false, true)) {
					requestData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestData() {
		JSONObject params = new JSONObject();
		// This is offset paging. The start is the number of rows already loaded, so pages follow
		// on without overlap.
		JsonUtil.setString(params, "start", String.valueOf(data.size()));
		JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));
		JsonUtil.setString(params, "userId", getActivity().getIntent().getStringExtra("userLocalId"));
		Invoke invoke = new Invoke(getActivity(), null);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getSubordinateDailyItemsByPerson, params,
				new SuccessCallback<JSONObject>() {
					public void onResult(JSONObject ret) {
						try {
							boolean isSuccess = ret.getBoolean("success");
							if (isSuccess && ret.has("messages")) {
								JSONArray arr = JsonUtil.getJSONArray(ret, "messages");
								ArrayList<DepartDailyPaper> list = JsonUtil.getSubDailyPaperList(arr);
								data.addAll(list);
								// A page shorter than the limit marks the end. For example, 3
								// messages returned against a limit of 5 sets allFetched true.
								allFetched = arr.length() >= preFetchSize ? false : true;
								isViewDisappear = true;
								mAdapter.notifyDataSetChanged();
								loadMorePg.setVisibility(View.GONE);
								attActName.setVisibility(View.GONE);
								if (allFetched) {
									Toast.makeText(getActivity().getApplicationContext(),
											getResources().getString(R.string.date_allfetched), Toast.LENGTH_LONG)
											.show();
									// Once everything is loaded, the footer is removed, so the
									// idle check no longer shows it.
									mListView.removeFooterView(loadMoreView);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// This is reset even when the reply is unsuccessful or fails to parse,
							// so later scrolls can try again.
							taskRunning.set(false);
						}
					}
				}, new FailureCallback() {
					public void onFailure(Throwable t) {
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						attActName.setVisibility(View.GONE);
						Toast.makeText(getActivity().getApplicationContext(),
								getResources().getString(R.string.date_requestfail), Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", t);
					}
				});
	}
}

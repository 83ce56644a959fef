/*
 * Shows subordinates' daily reports as a list that pages itself in from the server as the user
 * scrolls. ListView scroll callbacks decide when to fetch: onScroll asks for the next page once
 * fewer than nextFetchWhen rows remain below the screen, and taskRunning lets only one request run
 * at a time. requestData sends the current row count as the offset, appends the reply to data (the
 * list the adapter reads), and sets allFetched once a page comes back short. The footer's spinner
 * and text appear when scrolling stops on it and are hidden after each reply, partly through the
 * isViewDisappear flag that onScroll reads.
 */
package com.eltetec.functions.business;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门日报
 */
public class DepartBusinessDailPaperActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ListView mListView;
	private BusinessDailyPaperAdapter mAdapter;
	private ArrayList<BusinessDailyPaper> data;
	/**
	 * Set once a reply holds fewer than preFetchSize items; after that onScroll never requests
	 * again.
	 */
	private boolean allFetched = false;
	private int preFetchSize = 10;
	/**
	 * A request starts when fewer than this many rows lie below the last visible one.
	 */
	private int nextFetchWhen = 5;
	private View loadMoreView; // 加载更多
	private ProgressBar loadMorePg; // 加载更过进度条
	private TextView textView;
	private int lastVisibleIndex; // 最后可见的index
	private boolean isViewDisappear;// 视图是否不可见(防止重复设置visibility)
	/**
	 * Claimed with compareAndSet before a request and released in both callbacks, so at most one
	 * page request is in flight.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initView();

	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.sub_business_daily_paper));

		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<BusinessDailyPaper>();
		mAdapter = new BusinessDailyPaperAdapter(this, data);
		mListView.setOnScrollListener(this);

		loadMoreView = getLayoutInflater().inflate(R.layout.drug_page_view,
				null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		// The footer is added before setAdapter because ListView on older Android accepts footers
		// only before an adapter is set; false keeps the loading row unselectable.
		mListView.addFooterView(loadMoreView, null, false);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * ListView滑倒底部事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is the idle scroll state. The footer sits at index data.size(), so with 10 reports the
		// footer is index 10 and this holds when the list stops with it as the last visible row.
		if (scrollState == 0 && lastVisibleIndex == data.size()) {
			loadMorePg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		int lastVisible = firstVisibleItem + visibleItemCount - 1;
		try {

			lastVisibleIndex = lastVisible;
			// After a reply sets the flag, the footer contents are hidden once and the flag is
			// cleared, so visibility is not set again on every scroll event.
			if (isViewDisappear) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				isViewDisappear = false;
			}

			// Without an IM connection no page is requested and the loading row stays hidden.
			if (!application.getImService().isConnected()) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				return;
			}

			// totalItemCount counts the footer. With 10 reports plus the footer, the total is 11;
			// with rows 0 to 6 visible, 11 - 7 = 4, which is below 5, so the next page is fetched.
			// requestData is called only from here, so the first page also comes from this check
			// while the list holds just the footer.
			if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen
					&& !allFetched) {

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
		// Offset paging: start is the number of reports already held, so each page continues where
		// the last one ended.
		JsonUtil.setString(params, "start", String.valueOf(data.size()));
		JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));
		Invoke invoke = new Invoke(this, null);
		invoke.getEntCommandCall().jsonInvoke(
				CmdUrl.crmGetSubordinateDailyItems,
				params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							boolean isSuccess = ret.getBoolean("success");
							if (isSuccess) {
								if (ret.has("messages")) {
									JSONArray arr = JsonUtil.getJSONArray(ret,
											"messages");
									ArrayList<BusinessDailyPaper> list = JsonUtil
											.getSubBusinessDailyPaperList(arr);
									data.addAll(list);
									// 取少于要求
									allFetched = arr.length() >= preFetchSize ? false
											: true;
									isViewDisappear = true;
									mAdapter.notifyDataSetChanged();
									loadMorePg.setVisibility(View.GONE);
									textView.setVisibility(View.GONE);
									if (allFetched) {
										Toast toast = Toast
												.makeText(
														getApplicationContext(),
														getResources().getString(R.string.sub_business_daily_paper_allfetched),
														Toast.LENGTH_LONG);
										toast.show();
										// With the footer gone, lastVisibleIndex can no longer
										// reach data.size(), so onScrollStateChanged stops showing
										// the loading row.
										mListView.removeFooterView(loadMoreView);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Released even when parsing throws, so a bad reply does not block
							// later fetches.
							taskRunning.set(false);
						}
					}
				}, new FailureCallback() {

					@Override
					public void onFailure(Throwable e) {
						// Releasing the guard lets the next scroll retry the same offset, since
						// data is unchanged.
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.date_requestfail),
								Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);
					}
				});
	}

}

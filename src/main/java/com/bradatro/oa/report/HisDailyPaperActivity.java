/*
 * Shows a paged list of daily work reports fetched from the "getDailyWorkItems" service, asking
 * for the next page when the user scrolls near the end. onScroll decides when to fetch, and the
 * atomic taskRunning flag keeps one request in flight at a time; both the success and the failure
 * callback clear it. Each page is appended to the data list the adapter renders, and a page
 * shorter than preFetchSize marks the end and removes the loading footer. Comments returned from a
 * screen started with request code 101 are attached to the paper whose creation date matches them.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DepartDailyPaper;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.widget.DailyPaprtPublicAdapter;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HisDailyPaperActivity extends BaseActivity implements
		AbsListView.OnScrollListener, IOaInterface {

	private ListView mListView;

	private DailyPaprtPublicAdapter m_adapter;

	/**
	 * Backing list of m_adapter; it is changed in place (pages appended, comments added) and the
	 * adapter notified, so it must not be replaced after initView.
	 */
	private ArrayList<DepartDailyPaper> data;

	/**
	 * Set in onScroll and compared with data.size(), which is the footer's position because the
	 * footer follows all data rows.
	 */
	private int lastVisibleIndex;
	private View loadMoreView;
	private TextView textView;
	private ProgressBar loadMorePg;
	/**
	 * Set when a request finishes, so the next onScroll hides the footer's progress bar and text
	 * once.
	 */
	private boolean isViewDisappear;
	private boolean allFetched = false;
	/**
	 * Sent as the "limit" of each request and used to detect the last page.
	 */
	private int preFetchSize = 20;
	/**
	 * A fetch starts once fewer than this many rows remain below the visible area.
	 */
	private int nextFetchWhen = 5;
	/**
	 * Claimed before a request starts and released in both callbacks, so overlapping scroll events
	 * cannot send duplicate requests.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initView();

	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);

		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources()
				.getString(R.string.his_daily_paper));

		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<DepartDailyPaper>();
		m_adapter = new DailyPaprtPublicAdapter(this, data);

		mListView.setAdapter(m_adapter);
		mListView.setOnScrollListener(this);
		this.loadMoreView = getLayoutInflater().inflate(
				R.layout.drug_page_view, null);
		this.loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		this.textView = (TextView) loadMoreView.findViewById(R.id.tv);
		// Passing false makes the footer unselectable; it is counted in totalItemCount in
		// onScroll.
		mListView.addFooterView(loadMoreView, null, false);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Shows the loading indicator only when scrolling stops with the footer as the last
		// visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == data.size()) {
			this.loadMorePg.setVisibility(View.VISIBLE);
			this.textView.setVisibility(View.VISIBLE);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 10 and visibleItemCount 6 give lastIndex 15.
		int lastIndex = firstVisibleItem + visibleItemCount - 1;
		try {
			lastVisibleIndex = lastIndex;
			if (isViewDisappear) {
				this.loadMorePg.setVisibility(View.GONE);
				this.textView.setVisibility(View.GONE);
				isViewDisappear = false;
			}
			// While disconnected, the footer is hidden and no request is started.
			if (((OaApplication) ((OaApplication) getApplication())).isDisConnected()) {
				this.loadMorePg.setVisibility(View.GONE);
				this.textView.setVisibility(View.GONE);
			} else {
				// Rows left below the visible area, footer included; with 21 rows (20 papers plus
				// footer), first 12 and visible 6, this is 3, which is below 5, so the next page
				// is requested. requestData is called only from here, so the first page is loaded
				// this way too.
				int lastItemIndex = totalItemCount
						- (firstVisibleItem + visibleItemCount);
				// compareAndSet comes last so the flag is only claimed when a fetch will really
				// start.
				if ((lastItemIndex < nextFetchWhen) && !allFetched
						&& taskRunning.compareAndSet(false, true)) {
					requestData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestData() {
		JSONObject extra = new JSONObject();
		// start is the number of papers already loaded, so after two full pages the next request
		// asks from offset 40.
		JsonHelper.setString(extra, "start",
				String.valueOf(data.size()));
		JsonHelper.setString(extra, "limit",
				String.valueOf(preFetchSize));

		ServiceInvokers invoker = new ServiceInvokers();
		invoker.invoke(
				this,
				"getDailyWorkItems",
				extra, null,
						new SuccessCallback<JSONObject>() {
							@Override
							public void onSuccess(JSONObject data1) {
								try {
									// A response without both keys adds nothing, but the finally
									// block still releases the guard.
									if (data1.has("success") && data1.has("messages")) {

										JSONArray msgObj = data1
												.getJSONArray("messages");

										
										// A page shorter than the limit means nothing is left; for
										// example 12 of 20 sets allFetched and onScroll stops
										// requesting.
										allFetched = msgObj.length() < preFetchSize;
										ArrayList<DepartDailyPaper> items = JsonAnalysis
												.getMyDailyPapers(
														HisDailyPaperActivity.this,
														msgObj);
										HisDailyPaperActivity.this.data
												.addAll(items);
										allFetched = msgObj.length() >= preFetchSize ? false
												: true;
										isViewDisappear = true;
										m_adapter.notifyDataSetChanged();

										loadMorePg.setVisibility(View.GONE);
										textView.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// Released even when parsing throws; otherwise no further page
									// could ever load.
									taskRunning.set(false);
								}

								try {
									// Once everything is loaded the user is told and the footer is
									// removed from the list.
									if (allFetched) {
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(R.string.date_allfetched),
												Toast.LENGTH_LONG).show();
										mListView
												.removeFooterView(loadMoreView);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}, new FailureCallback() {
							@Override
							public void onFailure(Throwable e) {
								// data is unchanged on failure, so the next scroll retries the
								// same start offset.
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

	/**
	 * The parameter named data hides the field, so the paper list is reached through this.data.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == 101) {
					if (data.hasExtra("comment")) {
						Comment comment = (Comment) data.getSerializableExtra("comment");
						if ((comment != null) && (!TextUtils.isEmpty(comment.getRefId()))) {
							Iterator<DepartDailyPaper> iter = this.data
									.iterator();
							DepartDailyPaper iterValue;
							while (iter.hasNext()) {
								iterValue = iter.next();
								// Papers without a creation time cannot be matched and are
								// skipped.
								if(iterValue.getCreateTime()==null) continue;
								// The comment's refId is compared with the creation date formatted
								// as yyyy-MM-dd; only the first matching paper receives the
								// comment.
								String dateSt=DateUtil.dateToString(
										iterValue.getCreateTime(),
										"yyyy-MM-dd");
								if (comment.getRefId().equals(dateSt)) {
									iterValue.getDailyComments().add(comment);
									m_adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Shows a paged list of subordinates' business daily papers that loads more rows as the user nears
 * the bottom. initView builds the list with a non-selectable footer that holds a progress bar and
 * a text view. onScroll decides when to fetch, and requestData asks the
 * crmGetSubordinateDailyItems service for the next page, appending the results to data, the list
 * the adapter shows. taskRunning, allFetched and isViewDisappear are shared between the scroll
 * callbacks and the request callbacks. They keep one request in flight, stop fetching after the
 * last page and hide the footer indicators.
 */
package com.bradatro.oa.departmentwork;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.BusinessDailyPaper;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门日报
 * 
 */
public class DepartBusinessDailPaperActivity extends BaseActivity implements
		OnScrollListener, IOaInterface {
	/**
	 * Set once a page comes back shorter than preFetchSize, which stops further fetches; nothing
	 * resets it.
	 */
	private boolean allFetched = false;
	private ArrayList<BusinessDailyPaper> data;
	/**
	 * Sent as the page limit, and also the length a page must reach for more pages to be expected.
	 */
	private int preFetchSize = 10;
	/**
	 * A fetch starts when fewer than this many list positions lie below the visible ones.
	 */
	private int nextFetchWhen = 5;
	/**
	 * Prevents overlapping requests: onScroll claims it with compareAndSet, and either request
	 * callback releases it.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	private ListView mListView;
	private BusinessDailyPaperAdapter mAdapter;
	private View loadMoreView;
	private ProgressBar loadMorePg;
	private TextView textView;
	/**
	 * Adapter position of the last visible row; it equals data.size() when the footer is the last
	 * thing on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * Raised by both request callbacks so that the next onScroll hides the footer indicators
	 * again.
	 */
	private boolean isViewDisappear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		// initView must follow setContentView because it looks up views in that layout.
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DepartBusinessDailPaperActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.syrenia_topview_title);
		tv.setText(getResources().getString(
				R.string.sub_business_daily_paper));

		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<BusinessDailyPaper>();

		mAdapter = new BusinessDailyPaperAdapter(this, data);

		mListView.setOnScrollListener(this);
		loadMoreView = getLayoutInflater()
				.inflate(R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		// The footer is added before setAdapter, which older ListView versions require, and
		// passing false keeps it from being selected.
		mListView.addFooterView(loadMoreView, null, false);

		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The indicators appear only once scrolling stops with the footer, at position
		// data.size(), as the last visible row.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == data.size()) {
			loadMorePg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

			if (isViewDisappear) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				isViewDisappear = false;
			}
			// While the application reports it is disconnected, the indicators are hidden and no
			// request is made.
			if (((OaApplication) getApplication()).isDisConnected()) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				return;
			}

			// totalItemCount includes the footer. Example: 10 rows plus the footer gives 11; with
			// firstVisibleItem 3 and 6 visible, 11 - 9 = 2 < 5, so a fetch starts unless
			// allFetched is set.
			if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen
					&& !allFetched) {
				// Only the caller that flips taskRunning from false to true sends a request, so
				// repeated scroll events cannot duplicate it.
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
		// Offset paging: start is the number of rows already held, so after a full first page the
		// next request starts at 10.
		JsonHelper.setString(params, "start", String.valueOf(data.size()));
		JsonHelper.setString(params, "limit", String.valueOf(preFetchSize));
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(DepartBusinessDailPaperActivity.this,
				"crmGetSubordinateDailyItems", params, null,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject retObj) {
						try {
							boolean success = retObj.getBoolean("success");
							// If success is false or messages is missing, nothing changes except
							// that taskRunning is released, so a later scroll retries.
							if (success && retObj.has("messages")) {
								JSONArray organization = JsonHelper
										.getJSONArray(retObj,
												"messages");
								ArrayList<BusinessDailyPaper> list = JsonAnalysis
										.getSubBusinessDailyPaperList(organization);

								data.addAll(list);
								// A short page ends paging. Seven rows against a limit of 10 sets
								// allFetched, while exactly 10 keeps it false, and the following
								// page may then be empty.
								allFetched = organization.length() >= preFetchSize ? false
										: true;

								isViewDisappear = true;
								mAdapter.notifyDataSetChanged();

								loadMorePg.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								if (allFetched) {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(

															R.string.sub_business_daily_paper_allfetched),
											Toast.LENGTH_LONG).show();

									// With the footer gone, no list position equals data.size(),
									// so the idle check in onScrollStateChanged no longer matches.
									mListView.removeFooterView(loadMoreView);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Released in finally so that a parsing exception still lets later
							// scrolls fetch.
							taskRunning.set(false);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable error) {
						// allFetched is left as it was, so the next qualifying scroll requests the
						// same offset again.
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.date_requestfail),
								Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", error);
					}
				});

	}
}

/*
 * Shows subordinates' weekly papers in an endless-scroll list that loads pages from
 * getSubordinateWeekItems. onScroll requests the next page when fewer than nextFetchWhen rows
 * remain below the viewport, and taskRunning keeps to one request in flight. On success the JSON
 * becomes papers; handData adds placeholders for skipped weeks and appends them to the list the
 * adapter shares. fetchedCount is the server offset, allFetched stops requests after a short page,
 * and a footer row shows the loading indicator. Comments returned from the comment screen are
 * attached to the paper with the matching week.
 */
package com.bradatro.oa.departmentwork;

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
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartWeeklyWorkActivity extends BaseActivity  implements AbsListView.OnScrollListener, IOaInterface{
	private DepartWeeklyAdapter mAdapter;
	private ArrayList<WeeklyPaper> data ;
	private ListView mListView;
	/**
	 * Set once a page returns fewer than preFetchSize entries; from then on onScroll stops
	 * requesting and the footer is removed.
	 */
	private boolean allFetched = false;
	/**
	 * Sent as the page limit and compared with each page's length to detect the last page.
	 */
	private int preFetchSize = 10;
	/**
	 * Example: 20 items in total (footer included), first visible 12, 5 visible leaves 3 below,
	 * and 3 < 5 triggers a fetch.
	 */
	private int nextFetchWhen = 5;
	/**
	 * The footer sits at position data.size(), so this index equals data.size() exactly when the
	 * footer is the last visible row.
	 */
	private int lastVisibleIndex;
	private int fetchedCount = 0;
	/**
	 * Set by compareAndSet before a request and cleared in both the success finally block and the
	 * failure callback.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	private ProgressBar loadMorePg;
	private TextView textView;
	/**
	 * Raised by both callbacks so the next onScroll hides indicators that onScrollStateChanged may
	 * have shown while loading.
	 */
	private boolean isViewDisappear;
	private View loadMoreView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initView();
	}

	private void initView() {
		ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView btnOk = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		btnOk.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.syrenia_topview_title);
		title.setText(getResources().getString(R.string.sub_weekly_work));
		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<WeeklyPaper>();
		mAdapter = new DepartWeeklyAdapter(DepartWeeklyWorkActivity.this, data);
		mListView.setOnScrollListener(this);
		loadMoreView = getLayoutInflater().inflate(R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		// The footer is added before setAdapter and is not selectable.
		mListView.addFooterView(loadMoreView, null, false);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Indicators are shown only when scrolling stops with the footer as the last visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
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
			// While disconnected no request is started and the indicators stay hidden.
			if (((OaApplication) getApplication()).isDisConnected()) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			} else {
				// With an empty list only the footer is counted, so 0 rows remain below and the
				// first scroll callback fetches page one.
				if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen
						&& allFetched == false) {
					if (taskRunning.compareAndSet(false, true)) {
						requestData();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestData() {
		JSONObject params = new JSONObject();
		// The offset counts only the papers the server has returned, not the placeholders
		// added by handData.
		JsonHelper.setString(params, "start",
				String.valueOf(fetchedCount));
		JsonHelper.setString(params, "limit",
				String.valueOf(preFetchSize));
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(this, "getSubordinateWeekItems", params, null,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						try {
							// An unsuccessful or message-less reply still clears taskRunning in
							// finally, leaving offset and allFetched unchanged, so a later scroll
							// retries the same page.
							final boolean isSuccess = ret.getBoolean("success");
							if (!isSuccess) {
								return;
							}
							if (!ret.has("messages")) {
								return;
							}
							final JSONArray arr = JsonHelper.getJSONArray(ret,
									"messages");
							ArrayList<WeeklyPaper> list = JsonAnalysis
									.getItemWeeklyPapers(arr);
							DepartWeeklyWorkActivity.this.handData(list);
							// Updated after handData, so if handData throws, the offset is not
							// advanced and the same page is requested again. Example: 7 messages
							// with a page size of 10 sets allFetched.
							fetchedCount += arr.length();
							allFetched = arr.length() < preFetchSize;
							isViewDisappear = true;
							mAdapter.notifyDataSetChanged();
							loadMorePg.setVisibility(View.GONE);
							textView.setVisibility(View.GONE);
							if (allFetched) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.sub_daily_paper_allfetched),
										Toast.LENGTH_LONG).show();
								// The footer is removed after the last page so the loading row no
								// longer appears.
								mListView.removeFooterView(loadMoreView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							taskRunning.set(false);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable t) {
						// Clearing the guard lets the next qualifying scroll retry at the
						// unchanged offset.
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.date_requestfail),
								Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", t);
					}
				});
	}

	// Inserts placeholder papers for weeks skipped between consecutive entries
	private void handData(ArrayList<WeeklyPaper> list) throws Exception {
		ArrayList<WeeklyPaper> tempList = new ArrayList<WeeklyPaper>();
		if (list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			WeekOfYear  lastWeekOfYear = null;
			// The first entry of a page is compared with the last paper already shown, so gaps
			// across page boundaries are filled; on the very first page it is compared with
			// itself, giving a gap of 0.
			if(i == 0){
				if(data.size() == 0){
					lastWeekOfYear = 	WeekOfYear.getWeekOfYear(list.get(0).getWeek());
				}else{
					lastWeekOfYear = WeekOfYear.getWeekOfYear(data.get(data.size() -1).getWeek());
				}
			}else{
				lastWeekOfYear = 	WeekOfYear.getWeekOfYear(list.get(i -1).getWeek());
			}
			WeekOfYear  currentWeekOfYear = WeekOfYear.getWeekOfYear(list.get(i).getWeek());
			// Example: after week 12, an entry for week 9 is 3 weeks earlier, so placeholders are
			// made for weeks 11 and 10. Consecutive or equal weeks add nothing; the weeks are
			// counted between their Mondays, so a gap across the new year is filled too.
			int  subYear = (int) Math.round((lastWeekOfYear.getStartDate().getTime() - currentWeekOfYear.getStartDate().getTime()) / (7 * 24 * 3600 * 1000.0));
			if(subYear -1 >0){
				for(int k=1;k<subYear;k++){
					WeeklyPaper  item = new WeeklyPaper();
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(lastWeekOfYear.getStartDate());
					// Each placeholder steps back k weeks from the previous entry's start date, so
					// placeholders come in descending week order. If an entry is later than its
					// predecessor, the difference is negative and none are added.
					calendar.add(Calendar.DATE, -7 * k);
					String week = WeekOfYear.getWeekOfYear(calendar.getTime()).getYearWeek();
					item.setWeek(week);
					item.setAllNotSubmite(true);
					tempList.add(item);
				}
			}
			tempList.add(list.get(i));
		}
		// Entries are added in one call after the loop, so an exception while processing any entry
		// leaves data unchanged.
		data.addAll(tempList);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// The comment goes to the first paper whose week equals its refId, so with several
				// papers from the same week, list order decides which one gets it.
				if (requestCode == 101 && data.hasExtra("comment")) {
					Comment comment = (Comment) data
							.getSerializableExtra("comment");
					if (comment != null
							&& !TextUtils.isEmpty(comment.getRefId())) {
						for (WeeklyPaper item : this.data) {
							if (comment.getRefId().equals(
									item.getWeek())) {
								item.getDailyComments().add(comment);
								mAdapter.notifyDataSetChanged();
								break;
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

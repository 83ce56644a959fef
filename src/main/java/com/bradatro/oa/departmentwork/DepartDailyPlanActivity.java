/*
 * Shows subordinates' daily plans as a paged list and fills in placeholder entries for days
 * without a plan. onScroll calls requestData when the user nears the end. requestData fetches
 * getSubordinateDailyPlanItems from offset fetchedCount, and handData merges the returned rows,
 * plus filler items flagged by setAllNotSubmite(true), into data for the adapter. taskRunning
 * allows a single request at a time, and allFetched stops paging after a short page.
 * onActivityResult adds a returned Comment to the plan whose date equals the comment's refId.
 */
package com.bradatro.oa.departmentwork;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DepartDailyPlan;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门计划
 * 
 */
public class DepartDailyPlanActivity extends BaseActivity implements
		OnScrollListener, IOaInterface {

	/**
	 * Becomes true after a page shorter than preFetchSize; it is never cleared, so fetching stops
	 * for the life of the activity.
	 */
	private boolean allFetched = false;
	/**
	 * Holds server plans and placeholder days together, so its size is at least fetchedCount.
	 */
	private ArrayList<DepartDailyPlan> data;
	/**
	 * Server rows received so far, used as the start offset; unlike data.size(), it leaves out
	 * placeholder days.
	 */
	private int fetchedCount = 0;
	private int preFetchSize = 10;
	/**
	 * When fewer than this many positions lie past the visible ones, the next page is requested.
	 */
	private int nextFetchWhen = 5;
	/**
	 * compareAndSet in onScroll takes this flag, and both response callbacks give it back.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	private ListView mListView;
	private DailyPlanAdapter mAdapter;
	private View loadMoreView;
	private ProgressBar loadMorePg;
	private TextView textView;
	/**
	 * Reaches data.size() when the footer is the last row on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * Lets the first scroll after a response hide the footer's indicators.
	 */
	private boolean isViewDisappear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		// Views are looked up in the layout, so initView comes after setContentView.
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DepartDailyPlanActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.syrenia_topview_btnOk))
				.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.syrenia_topview_title);
		tv.setText(getResources().getString(R.string.sub_daily_plan));

		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<DepartDailyPlan>();

		mAdapter = new DailyPlanAdapter(this, data);

		mListView.setOnScrollListener(this);
		loadMoreView = getLayoutInflater()
				.inflate(R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		// Added before setAdapter, as older ListView versions require; false makes the footer
		// non-selectable.
		mListView.addFooterView(loadMoreView, null, false);

		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The indicators show only when the list is idle and the footer, at index data.size(), is
		// the last visible position.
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
			// No fetch is attempted while disconnected, and the indicators stay hidden.
			if (((OaApplication) getApplication()).isDisConnected()) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				return;
			}

			// Example: 20 plan rows plus the footer gives 21 positions; with firstVisibleItem 14
			// and 5 visible, 21 - 19 = 2 < 5, so a fetch starts.
			if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen
					&& !allFetched) {
				// The atomic claim means a request is sent only when none is outstanding.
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
		// "start" counts only the server rows received, not the placeholder days added by handData.
		JsonHelper.setString(params, "start", String.valueOf(fetchedCount));
		JsonHelper.setString(params, "limit", String.valueOf(preFetchSize));
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(DepartDailyPlanActivity.this,
				"getSubordinateDailyPlanItems", params, null,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject retObj) {
						try {
							boolean success = retObj.getBoolean("success");
							if (success && retObj.has("messages")) {
								JSONArray organization = JsonHelper
										.getJSONArray(retObj,
												"messages");
								ArrayList<DepartDailyPlan> list = JsonAnalysis
										.getSubDailyPlanList(organization);

								// fetchedCount advances only after handData returns; if handData
								// throws, neither data nor the offset changes.
								handData(list);
								fetchedCount += organization.length();
								// A page of 10 keeps paging open. A page of 3 sets allFetched,
								// shows the toast and drops the footer.
								allFetched = organization.length() >= preFetchSize ? false
										: true;

								isViewDisappear = true;
								mAdapter.notifyDataSetChanged();

								loadMorePg.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								if (allFetched) {
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(

													R.string.date_allfetched),
											Toast.LENGTH_LONG).show();

									// Without the footer, lastVisibleIndex can no longer equal
									// data.size().
									mListView.removeFooterView(loadMoreView);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Cleared in finally so that a failed parse does not block later
							// fetches.
							taskRunning.set(false);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable error) {
						// Paging state is kept, so a later scroll re-requests the same start
						// offset.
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

	/**
	 * Builds the page into tempList and appends it to data only after every row is processed.
	 * Before each server row, it adds pl - 1 placeholders, where pl is DateUtil.getQuot(current,
	 * last), dated k days before last for k from 1 to pl - 1.
	 */
	private void handData(ArrayList<DepartDailyPlan> list) throws Exception {
		ArrayList<DepartDailyPlan> tempList = new ArrayList<DepartDailyPlan>();
		Date last = null;
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i == 0) {
					// The first plan ever loaded is compared with itself. On later pages, the
					// comparison is with data's last entry, which is always a server row since
					// each pass ends with one.
					if (data.size() == 0) {
						last = list.get(0).getCreateTime();
					} else {
						last = data.get(data.size() - 1).getCreateTime();
					}
				} else {
					last = list.get(i - 1).getCreateTime();
				}
				Date current = list.get(i).getCreateTime();
				int pl = DateUtil.getQuot(current, last);
				// Example: pl = 4 yields three placeholders at last minus 1, 2 and 3 days; pl of 1
				// or less yields none.
				if (pl - 1 > 0) {
					for (int k = 1; k < pl; k++) {
						DepartDailyPlan item = new DepartDailyPlan();
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(last);
						calendar.add(calendar.DATE, k * -1);
						item.setCreateTime(calendar.getTime());
						item.setAllNotSubmite(true);
						tempList.add(item);
					}
				}
				tempList.add(list.get(i));
			}
			data.addAll(tempList);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// this.data below is the list field, shadowed here by the Intent parameter. The
				// comment is used only for request code 101 when the extra is present.
				if (requestCode == 101 && data.hasExtra("comment")) {
					Comment comment = (Comment) data
							.getSerializableExtra("comment");
					if (comment != null
							&& !TextUtils.isEmpty(comment.getRefId())) {
						// Matches refId against each plan's createTime in yyyy-MM-dd form,
						// placeholders included, and stops at the first match after one adapter
						// refresh.
						for (DepartDailyPlan item : this.data) {
							if (item.getCreateTime() != null) {

								String refId = DateUtil.dateToString(
										item.getCreateTime(), "yyyy-MM-dd");
								if (comment.getRefId().equals(refId)) {
									item.getDailyComments().add(comment);
									mAdapter.notifyDataSetChanged();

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

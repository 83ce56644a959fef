/*
 * Shows subordinates' daily plans in a ListView that loads pages from the server while the user
 * scrolls. onScroll checks how close the view is to the end and starts requestData, with
 * taskRunning allowing one request at a time. The success callback passes the page to handData,
 * which inserts "not submitted" rows for dates missing between neighbouring plans before appending
 * to data, then refreshes the adapter and footer. The footer acts as a loading indicator and is
 * removed once a page comes back shorter than the limit. onActivityResult adds a returned comment
 * to the plan whose date matches.
 */
package com.eltetec.functions.subwork;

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

import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.DepartDailyPlan;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartDailyPlanActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * The adapter reads this list directly; it holds server plans plus inserted filler rows, so
	 * its size can exceed fetchedCount.
	 */
	private ArrayList<DepartDailyPlan> data;
	private DailyPlanAdapter mAdapter;
	private ListView mListView;
	private View loadMoreView;
	private ProgressBar loadMorePg;
	private TextView textView;
	/**
	 * Equals data.size() when the footer is the last visible item, since the footer follows every
	 * data row and there is no header.
	 */
	private int lastVisibleIndex; // 当前最后可视项索引
	/**
	 * Set after every fetch; the next onScroll hides the footer's widgets and resets it.
	 */
	private boolean isViewDisappear; // 加载更多项是否消失
	private boolean allFetched = false; // 数据已全部拉取，不再继续拉取
	private int preFetchSize = 10; // 一次拉取10个
	/**
	 * Server rows received so far, used as the start offset of the next request.
	 */
	private int fetchedCount = 0;
	private int nextFetchWhen = 5; // 当显示的列表项与列表项总数小于5时启动下次预拉取
	// 任务是否正在执行
	private AtomicBoolean taskRunning = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_list);
		initView();
	}

	private void initView() {
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 新建
		((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources()
				.getString(R.string.sub_daily_plan));

		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<DepartDailyPlan>();
		mAdapter = new DailyPlanAdapter(this, data);

		mListView.setOnScrollListener(this);
		// 初始化加载更多项的布局
		loadMoreView = getLayoutInflater().inflate(R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		// The footer goes in before setAdapter and is not selectable; its position is data.size().
		mListView.addFooterView(loadMoreView, null, false);
		mListView.setAdapter(mAdapter);
	}

	// 滚动状态改变时调用，停在底部时显示“加载更多项”
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == data.size()) {
			// The indicator appears only when scrolling stops with the footer as the last visible
			// row.
			loadMorePg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	// totalItemCount：ListView中Item项的总数
	// firstVisibleItem：ListView中第一个可见Item项的索引
	// visibleItemCount：当前一页中可以看见Item项的总数
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 1、获得当前最后一项的索引
		int i = firstVisibleItem + visibleItemCount - 1;
		try {
			// Kept for onScrollStateChanged; first 3 with 6 visible gives 8.
			lastVisibleIndex = i;
			// 2、查看“加载更多项”是否消失
			if (isViewDisappear) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				isViewDisappear = false; 
			}
			// Without an IM connection the footer stays hidden and nothing is requested.
			if (!application.getImService().isConnected()) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			} else {// 3、判断是否需要预加载下一页
				// Fetches when fewer than nextFetchWhen rows remain below the visible ones: total
				// 30, first 22, visible 4 gives 30 - 26 = 4 < 5. An empty list has only the
				// footer, so the first page also starts here; requestData has no other caller.
				if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen) {
					if (!allFetched // 数据还未全部拉取
							&& taskRunning.compareAndSet(false, true)) { // 当前没有在拉取
						// compareAndSet claims the flag so overlapping scroll events cannot send a
						// second request; both callbacks release it.
						requestData(); // 发送请求
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestData() {
		JSONObject params = new JSONObject();
		// The offset counts only the rows the server has returned, not the inserted filler rows.
		JsonUtil.setString(params, "start", String.valueOf(fetchedCount));
		JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));
		Invoke invoke = new Invoke(this, null);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.getSubordinateDailyPlanItems, params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							boolean isSuccess = ret.getBoolean("success");
							if (isSuccess) {
								if (ret.has("messages")) {
									JSONArray arr = JsonUtil.getJSONArray(ret, "messages");
									ArrayList<DepartDailyPlan> list = JsonUtil.getSubDailyPlanList(arr);
									handData(list);
									// Advanced only after handData returns; if handData throws,
									// the same page is requested again on a later scroll.
									fetchedCount += arr.length();
									// 判断是否还有下一页数据
									allFetched = (arr.length() < preFetchSize) ? true : false;
									isViewDisappear = true;
									mAdapter.notifyDataSetChanged();
									loadMorePg.setVisibility(View.GONE);
									textView.setVisibility(View.GONE);
									if (allFetched) {
										Toast.makeText(
												getApplicationContext(),
												getResources().getString(R.string.date_allfetched),
												Toast.LENGTH_LONG).show();
										// Once the footer is removed, the list shows no loading
										// indicator.
										mListView.removeFooterView(loadMoreView);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// In finally so a false success, a missing "messages" key or a parse
							// error still releases the flag; allFetched stays false then, so the
							// next scroll retries.
							taskRunning.set(false);
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// Released first so a later scroll can retry from the same offset.
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.date_requestfail), Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);
					}
				});
	}

	/**
	 * 在相邻两条数据之间补齐缺失日期的未提交项
	 */
	private void handData(ArrayList<DepartDailyPlan> list) throws Exception {
		// Filler and server rows are gathered here and appended in one addAll, so a throw midway
		// leaves data unchanged.
		ArrayList<DepartDailyPlan> tempList = new ArrayList<DepartDailyPlan>();
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				Date last = null;// 上一条数据时间
				// A page's first row is compared with the last row already shown, so gaps spanning
				// two pages are filled as well.
				if (i == 0) {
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
				if (pl - 1 > 0) {// 有跳时间段
					// For a getQuot result pl above 1, adds pl - 1 fillers counting back from
					// last; pl = 4 adds last minus 1, 2 and 3 days ahead of the current row.
					for (int k = 1; k < pl; k++) {
						DepartDailyPlan item = new DepartDailyPlan();
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(last);
						calendar.add(Calendar.DATE, (k) * (-1));
						item.setCreateTime(calendar.getTime());
						// Filler rows set only the date and this flag.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_OK){
			try {
				// Request 101 must include a "comment" extra; its refId is matched against each
				// plan's date in yyyy-MM-dd form.
				if (requestCode == 101 && intent.hasExtra("comment")) {
					Comment comment = (Comment) intent.getSerializableExtra("comment");
					if(comment!=null && !TextUtils.isEmpty(comment.getRefId())){
						// The comment is added to the first matching row only; the loop then
						// breaks.
						for (DepartDailyPlan item : data) {
							if(item.getCreateTime()!=null){
								String refId = DateUtil.dateToString(item.getCreateTime(), "yyyy-MM-dd");
								if(comment.getRefId().equals(refId)){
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
			// super runs only for RESULT_OK.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}

/*
 * Shows the user's past daily reports as an endlessly paged list. onScroll starts requestData when
 * fewer than nextFetchWhen rows remain below the visible ones, and taskRunning allows only one
 * request at a time. requestData appends each page to the list shared with the adapter, and once a
 * short page arrives allFetched stops further requests and removes the loading footer.
 * onActivityResult takes comments posted from the comment screen and attaches each one to the
 * report whose date matches it.
 */
package com.eltetec.functions.report;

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

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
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

public class HisDailyPaperActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private ListView mListView;
	private DailyPaprtPublicAdapter m_adapter;
	private ArrayList<DepartDailyPaper> data;
	// 是否已加载全部数据
	private boolean allFetched = false;
	/**
	 * This is the page size sent as limit; a reply holding fewer rows than this marks the history
	 * as fully loaded.
	 */
	private int preFetchSize = 20;
	/**
	 * Prefetch threshold: a request starts once fewer than this many rows lie beyond the last
	 * visible one.
	 */
	private int nextFetchWhen = 5;
	/**
	 * Set by compareAndSet in onScroll before a request and cleared in both the success and
	 * failure callbacks, so scrolling cannot start overlapping requests.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	/**
	 * Raised after a load or failure, then consumed on the next onScroll, which hides the footer's
	 * progress and text.
	 */
	private boolean isViewDisappear;
	/**
	 * The footer sits at position data.size(), so this equals data.size() exactly when the footer
	 * is the last visible row.
	 */
	private int lastVisibleIndex;
	private View loadMoreView;// 加载区域View
	private ProgressBar loadMorePg;// 进度
	private TextView textView;// 加载提示文字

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
		((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources()
				.getString(R.string.his_daily_paper));
		// 以下为列表
		mListView = (ListView) findViewById(R.id.listView);
		data = new ArrayList<DepartDailyPaper>();
		m_adapter = new DailyPaprtPublicAdapter(this, data);
		mListView.setAdapter(m_adapter);
		mListView.setOnScrollListener(this);
		loadMoreView = getLayoutInflater().inflate(R.layout.drug_page_view,
				null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		mListView.addFooterView(loadMoreView, null, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the footer in view, the progress indicator and text are shown.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == data.size()) {
			loadMorePg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 3 with 6 visible rows gives last index 8.
		int i = firstVisibleItem + visibleItemCount - 1;
		try {
			lastVisibleIndex = i;
			if (isViewDisappear) { // 加载数据之后隐藏加载区域
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				isViewDisappear = false;
			}
			// While the IM service is disconnected, the footer is hidden and no request is made.
			if (application.getImService().isConnected() == false) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				return;
			}
			// totalItemCount includes the footer. With 20 reports plus footer (21), first visible
			// 10 and 8 visible, 21 - 10 - 8 = 3 < 5, so a fetch starts.
			if ((totalItemCount - firstVisibleItem - visibleItemCount) < nextFetchWhen) {
				if (allFetched == false
						&& taskRunning.compareAndSet(false, true)) {
					requestData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestData() {
		JSONObject params = new JSONObject();
		// Offset paging: with 20 reports loaded, the request asks for start 20 and limit 20.
		JsonUtil.setString(params, "start", String.valueOf(data.size()));
		JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));
		new Invoke(this, null).getEntCommandCall().jsonInvoke(
				CmdUrl.getDailyWorkItems, params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						try {
							// A reply lacking either key changes nothing, although the finally
							// block still clears taskRunning.
							if (ret.has("success") && ret.has("messages")) {
								JSONArray arr = ret.getJSONArray("messages");
								allFetched = arr.length() < preFetchSize;
								ArrayList<DepartDailyPaper> list = JsonUtil
										.getMyDailyPapers(
												HisDailyPaperActivity.this, arr);
								data.addAll(list);
								// A full page of 20 keeps paging open; a page of 7 marks
								// everything fetched.
								allFetched = !(arr.length() >= preFetchSize);
								isViewDisappear = true;
								m_adapter.notifyDataSetChanged();
								loadMorePg.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// This runs even when parsing fails, so a later scroll can retry.
							taskRunning.set(false);
						}
						try {
							// After the last page, a toast is shown and the footer is removed;
							// allFetched then blocks onScroll from requesting again.
							if (allFetched == true) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.date_allfetched),
										Toast.LENGTH_LONG).show();
								mListView.removeFooterView(loadMoreView);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					// The failure path clears the running flag but leaves allFetched as it was, so
					// the next qualifying scroll retries the same offset.
					public void onFailure(Throwable e) {
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.date_requestfail),
								Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				if (requestCode == 101) {
					// Here data is the result Intent parameter, which shadows the field, so the
					// loop uses this.data for the report list.
					if (data.hasExtra("comment")) {
						Comment comment = (Comment) data
								.getSerializableExtra("comment");
						if (comment != null
								&& !TextUtils.isEmpty(comment.getRefId())) {
							// Matches on the creation day in the same yyyy-MM-dd form that getInfo
							// uses as refId, and only the first matching report gets the comment.
							// If that report's comment list is null, the resulting exception is
							// caught below and the comment is dropped.
							for (DepartDailyPaper paper : this.data) {
								if (paper.getCreateTime() != null) {
									String refId = DateUtil.dateToString(
											paper.getCreateTime(), "yyyy-MM-dd");
									if (comment.getRefId().equals(refId)) {
										paper.getDailyComments().add(comment);
										m_adapter.notifyDataSetChanged();
										break;
									}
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

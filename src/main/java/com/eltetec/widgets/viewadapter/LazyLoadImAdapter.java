/*
 * Adapts a paged JSONArray of rows to a ListView and fetches more as the user scrolls near the
 * end, leaving each row's look to subclasses through createItemView and updateItemView. onScroll
 * asks for a page when fewer than nextFetchWhen items remain below the visible ones. It writes
 * start (the rows already held) and limit (preFetchSize) into the shared params, then loads from
 * the handler's local data or from one of two remote commands, chosen by onLineSearch and work.
 * taskRunning lets one load run at a time, and a page shorter than preFetchSize sets allFetched,
 * which stops paging and removes the footer. searchOnLine and searchOffLine put the query into
 * params and restart from an empty array.
 */
package com.eltetec.widgets.viewadapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LazyLoadImAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	/**
	 * Holds the loaded rows in order; each search swaps in a new array, and the remote callbacks
	 * compare against it to drop answers meant for an earlier search.
	 */
	private JSONArray data = new JSONArray();
	/**
	 * Ids of loaded rows, gathered as pages arrive and cleared on each search.
	 */
	private Set<Object> index = new HashSet<Object>();
	private boolean allFetched = false;
	/**
	 * onScroll sets it with compareAndSet before a load and each load clears it when it ends, so a
	 * burst of scroll events starts at most one request.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	/**
	 * Last visible list position, recorded by onScroll and compared with the row count when
	 * scrolling stops.
	 */
	private int lastVisibleIndex;
	/**
	 * Set when a load hides the footer's spinner and text; the next onScroll hides them again and
	 * clears it.
	 */
	private boolean isViewDisappear;
	/**
	 * Rows asked for per page; a shorter page ends paging.
	 */
	private int preFetchSize = 7;
	/**
	 * A page is requested once fewer than this many list items lie below the visible ones.
	 */
	private int nextFetchWhen = 4;
	private boolean onLineSearch = true;// 搜索时，是否在线搜索
	private boolean work = true;// 工作沟通搜索
	private CmdUrl command;
	/**
	 * Shared request parameters: searches write name, search and query, each page writes start and
	 * limit, and the values persist between calls.
	 */
	private JSONObject params;
	private View loadMoreView;
	private ProgressBar loadMorePg;
	private TextView textView;
	private int scrollState;// 滑动状态
	protected Activity activity;
	protected EltetecApplication application;
	protected DbSynchronizeHandler handler;
	private ListView mClientListView;

	public LazyLoadImAdapter(Activity activity, ListView listView,
			DbSynchronizeHandler handler, CmdUrl command,
			JSONObject params) {
		this.activity = activity;
		application = (EltetecApplication) activity.getApplication();
		mClientListView = listView;
		this.command = command;
		this.params = params;
		// The load-more footer is added to the list as a non-selectable item, so the list counts
		// one item more than there are rows.
		loadMoreView = activity.getLayoutInflater().inflate(
				R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		listView.addFooterView(loadMoreView, null, false);
		this.handler = handler;
	}
	
	public void setWork(boolean flag){
		work = flag;
	}

	/**
	 * 是否在线搜索
	 */
	public boolean isOnLineSearch() {
		return onLineSearch;
	}

	public void setOnLineSearch(boolean onLineSearch) {
		this.onLineSearch = onLineSearch;
	}

	/**
	 * Puts the item at the front, marked with "addItem" true; the existing rows shift down by one.
	 */
	public void addItem(JSONObject item) throws Exception {
		if (item != null) {
			item.put("addItem", true);
			// Shifts from the end down: for [A,B], i=2 copies B to 2 and i=1 copies A to 1, then
			// the item goes in at 0, giving [item,A,B].
			for (int i = data.length(); i > 0; i--) {
				data.put(i, data.get(i - 1));
			}
			data.put(0, item);
			if (handler != null) {
				// Only the added item is handed to the handler to sync.
				handler.synchronizeObject(new JSONArray().put(item));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 搜索（在线搜索）
	 * 
	 * @param value
	 */
	public void searchOnLine(String value) {
		try {
			onLineSearch = true;
			notifyDataSetChanged();
			// Only resets state; the first page comes later from onScroll, which then writes start
			// 0 because data is empty.
			allFetched = false;
			// Clearing the flag lets the next onScroll start a fresh page even if an earlier
			// request is still pending; that request's answer is then ignored.
			taskRunning.set(false);
			JsonUtil.setString(this.params, "name", value);
			JsonUtil.setString(this.params, "search", value);
			JsonUtil.setString(this.params, "query", value);
			index.clear();
			data = new JSONArray();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索（本地搜索）
	 * 
	 * @param value
	 */
	public void searchOffLine(String value) {
		try {
			onLineSearch = false;
			notifyDataSetChanged();
			allFetched = false;
			taskRunning.set(false);
			JsonUtil.setString(this.params, "name", value);
			JsonUtil.setString(this.params, "search", value);
			JsonUtil.setString(this.params, "query", value);
			index.clear();
			data = new JSONArray();
			// Unlike the online search, the first local page loads at once, from offset
			// data.length(), which is 0 here.
			loadDataOffline();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return prefetch size
	 */
	public int getPreFetchSize() {
		return preFetchSize;
	}

	public void setPreFetchSize(int preFetchSize) {
		this.preFetchSize = preFetchSize;
	}

	public int getNextFetchWhen() {
		return nextFetchWhen;
	}

	public void setNextFetchWhen(int size) {
		this.nextFetchWhen = size;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject item = null;
		try {
			// Returns null after printing the exception when the position is out of range or the
			// row is not a JSONObject.
			item = data.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = createItemView(convertView, position, parent);
		try {
			JSONObject itemData = data.getJSONObject(position);
			// If the row is not a JSONObject, the view from createItemView is returned without
			// being filled.
			updateItemView(position, itemData, view);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("ll", lastVisibleIndex + "--" + data.length());
		// Rows sit at 0..n-1 and the footer at n, so with 10 rows a stop at last index 10 means
		// the footer is in view and its spinner and text are shown.
		if (scrollState == SCROLL_STATE_IDLE
				&& this.lastVisibleIndex == this.data.length()) {
			loadMorePg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Zero-based index of the last visible item: first 5 with 6 visible gives 10.
		final int lastVisitem = firstVisibleItem + visibleItemCount - 1;
		try {
			lastVisibleIndex = lastVisitem;
			if (this.isViewDisappear) {
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				this.isViewDisappear = false;
			}
			// Example: 14 items (13 rows plus the footer) with first 5 and 6 visible leaves
			// 14-11=3 below, which is fewer than 4, so a page is requested.
			if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen // 为剩余的未获取的记录数
					&& !allFetched // Don't call for them have been fetched all
					&& taskRunning.compareAndSet(false, true)) {// Only one to
																// call
				JsonUtil.setString(params, "start", String.valueOf(data
						.length()));
				JsonUtil.setString(params, "limit", String
						.valueOf(preFetchSize));
				if (onLineSearch) {
					if (work) {
						loadDataOnline();
					} else {
						loadPersonalDataOnline();
					}
				} else {
					loadDataOffline();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadDataOffline() {// 离线加载数据
		try {
			// Reads up to preFetchSize local rows from offset data.length(); the query comes from
			// params.
			JSONArray dbDataArr = handler.getLocalData(activity, params, data
					.length(), preFetchSize);
			for (int i = 0; i < dbDataArr.length(); i++) {
				JSONObject obj = dbDataArr.getJSONObject(i);
				Object id = JsonUtil.getObject(obj, "id");
				data.put(obj);
				index.add(id);
			}
			if (handler != null) {
				handler.synchronizeObject(dbDataArr);
			}
			// A page of 5 when 7 were asked sets allFetched; a full page of 7 lets scrolling ask
			// again.
			allFetched = dbDataArr.length() < preFetchSize;
			isViewDisappear = true;
			loadMorePg.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Cleared in finally, so a JSON error still lets the next scroll try again.
			taskRunning.set(false);
		}
		if (allFetched) {
			mClientListView.removeFooterView(loadMoreView);
			Toast toast = Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.local_date_allfetched),
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

	private void loadDataOnline() { // 在线加载数据
		// Captures the array in use when the request starts; a search replaces data, so replies to
		// an earlier request find a different array and return at once.
		final JSONArray target = data;
		Invoke invoke = new Invoke(activity, null);
		invoke.getEntCommandCall().jsonInvoke(command, params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						if (target != data) return;
						boolean isSuccess = false;
						try {
							// A missing or non-boolean success key is printed and treated as
							// failure.
							isSuccess = result.getBoolean("success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Cleared before the rows are read, so a reply with success false or no
						// rows array still frees the next fetch.
						taskRunning.set(false);
						// The footer's spinner is hidden on every answer, with rows or without.
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						if (isSuccess) {
							JSONArray arr = JsonUtil.getJSONArray(result,
									"messages");
							// The rows may come either as a "messages" array or as
							// "messages.items"; with neither, this returns.
							if(arr == null){
								arr = JsonUtil.getJSONArray(JsonUtil.getJSONObject(result, "messages"),"items");
								if (arr == null) {
									return;
								}
							}
							try {
								// newData holds only this page, so the handler syncs just the new
								// rows.
								JSONArray newData = new JSONArray();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Object id = JsonUtil.getObject(obj, "id");
									data.put(obj);
									newData.put(obj);
									index.add(id);
								}
								if (LazyLoadImAdapter.this.handler != null) {
									LazyLoadImAdapter.this.handler
											.synchronizeObject(newData);
								}
								allFetched = arr.length() < preFetchSize;
								isViewDisappear = true;
								loadMorePg.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								taskRunning.set(false);
							}
							// Unlike the offline and personal paths, no toast is shown when paging
							// ends here.
							if (allFetched) {
								mClientListView
										.removeFooterView(loadMoreView);
							}
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// Failures for an earlier search return at once, so they show no toast
						// over the new results.
						if (target != data) return;
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast
								.makeText(activity.getApplicationContext(),
										"获取网络数据失败", Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);
					}
				});
	}

	private void loadPersonalDataOnline() { // 在线加载个人数据
		final JSONArray target = data;
		Invoke invoke = new Invoke(activity, null);
		// Same flow as loadDataOnline, but through getPersonalCommandCall, and it shows a toast
		// when the last page arrives.
		invoke.getPersonalCommandCall().jsonInvoke(command, params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {
						if (target != data) return;
						boolean isSuccess=false;
						try {
							isSuccess = ret.getBoolean("success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						if(isSuccess){
							JSONArray arr = JsonUtil.getJSONArray(ret,"messages");
							if(arr == null){
								arr = JsonUtil.getJSONArray(JsonUtil.getJSONObject(ret, "messages"),"items");
								if (arr == null) {
									return;
								}
							}
							try {
								JSONArray newData = new JSONArray();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj=arr.getJSONObject(i);
									Object id = JsonUtil.getObject(obj, "id");
									data.put(obj);
									newData.put(obj);
									index.add(id);
								}
								if (LazyLoadImAdapter.this.handler != null) {
									LazyLoadImAdapter.this.handler
											.synchronizeObject(newData);
								}
								allFetched = arr.length() < preFetchSize;
								isViewDisappear = true;
								loadMorePg.setVisibility(View.GONE);
								textView.setVisibility(View.GONE);
								notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								taskRunning.set(false);
							}
							if (allFetched) {
								mClientListView.removeFooterView(loadMoreView);
								Toast toast = Toast.makeText(activity.getApplicationContext(),
										activity.getResources().getString(
												R.string.date_allfetched),
										Toast.LENGTH_LONG);
								toast.show();
							}
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						if (target != data) return;
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(activity.getApplicationContext(),"获取网络数据失败", Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);
					}
				});
	}

	/**
	 * Returns a row view, reusing convertView when given; getView calls it for every position
	 * before binding.
	 */
	protected abstract View createItemView(View convertView, int position,
			ViewGroup parent);

	/**
	 * Fills the row view from that position's JSON; getView calls it right after createItemView.
	 */
	protected abstract void updateItemView(int position, JSONObject itemData,
			View itemView);
}

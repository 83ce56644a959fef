/*
 * Android list adapter that keeps its rows in one JSONArray and pages in more as the user scrolls
 * near the end. Rows come either from a remote command through ServiceInvokers or from local
 * storage through the DbSynchronizeHandler. onScroll decides when to fetch and writes start and
 * limit into the shared params object, while taskRunning lets only one fetch run at a time. Each
 * fetch appends rows, passes them to the handler and sets allFetched when a page comes back short,
 * which removes the footer. A search swaps in a new array, and online callbacks drop replies meant
 * for the old one.
 */
package com.bradatro.platform.adapter;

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

import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LazyLoadImAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IOaInterface{

	/**
	 * Rows in display order; a search replaces the array instead of emptying it, so callbacks can
	 * detect that it changed.
	 */
	private JSONArray data = new JSONArray();
	/**
	 * Ids of loaded rows; here it is only filled and cleared.
	 */
	private Set<Object> index = new HashSet<Object>();
	/**
	 * Becomes true when a page holds fewer than preFetchSize rows, after which onScroll starts no
	 * more fetches.
	 */
	private boolean allFetched = false;
	/**
	 * Claimed by compareAndSet in onScroll and released by each load path, so at most one fetch
	 * runs at a time.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	private int preFetchSize = 13;
	/**
	 * A fetch starts when fewer than this many rows lie below the last visible one.
	 */
	private int nextFetchWhen = 4;
	private JSONObject params;
	private String command;
	protected Activity activity;
	private ListView mClientListView;
	private View loadMoreView;
	private ProgressBar loadMorePg;
	private TextView textView;
	protected DbSynchronizeHandler handler;
	private boolean onLineSearch = true;
	/**
	 * Passed only to the invoke call in loadDataOnline.
	 */
	private boolean work = true;
	private int scrollState;
	/**
	 * The footer sits at position data.length(), so equality with that value means the footer is
	 * on screen.
	 */
	private int lastVisibleIndex;
	/**
	 * Set when a fetch finishes; the next onScroll then hides the footer's progress bar and text.
	 */
	private boolean isViewDisappear;

	public LazyLoadImAdapter(Activity activity,
			ListView mClientListView,DbSynchronizeHandler handler,
			String command, JSONObject params) {
		super();
		this.activity = activity;
		this.mClientListView = mClientListView;
		this.command = command;
		this.params = params;
		// 加载更多
		loadMoreView = activity.getLayoutInflater().inflate(
				R.layout.drug_page_view, null);
		loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
		textView = (TextView) loadMoreView.findViewById(R.id.tv);
		// Footer is not selectable and shows the loading state below the rows.
		mClientListView.addFooterView(loadMoreView, null, false);
		this.handler = handler;
	}

	public void setWork(boolean work) {
		this.work = work;
	}

	public boolean isOnLineSearch() {
		return onLineSearch;
	}

	/**
	 * Inserts at the top, tagged with "addItem"; JSONArray has no insert, so each row is moved up
	 * one slot from the end first. Example: [a, b] becomes put(2, b), put(1, a), put(0, new),
	 * giving [new, a, b]. The id is not added to index.
	 */
	public void addItem(JSONObject jsonObject) throws Exception{
		if(jsonObject != null){
			jsonObject.put("addItem", true);
			for (int i = data.length(); i > 0; i--) {
				data.put(i, data.get(i - 1));
			}
			data.put(0, jsonObject);
			if(handler != null){
				handler.synchronizeObject(new JSONArray().put(jsonObject));
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Writes the term under name, search and query, empties the rows and releases taskRunning so a
	 * new fetch may start even while an older request is pending; no fetch is made here, the next
	 * onScroll triggers it.
	 */
	public void searchOnLine(String name) {
		try {
			onLineSearch = true;
			notifyDataSetChanged();
			allFetched = false;
			taskRunning.set(false);
			JsonHelper.setString(params, "name", name);
			JsonHelper.setString(params, "search", name);
			JsonHelper.setString(params, "query", name);
			index.clear();
			data = new JSONArray();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reset as searchOnLine, but loads the first local page right away.
	 */
	public void searchOffLine(String name) {
		try {
			onLineSearch = false;
			notifyDataSetChanged();
			allFetched = false;
			taskRunning.set(false);
			JsonHelper.setString(params, "name", name);
			JsonHelper.setString(params, "search", name);
			JsonHelper.setString(params, "query", name);
			index.clear();
			data = new JSONArray();
			loadDataOffline();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPreFetchSize() {
		return preFetchSize;
	}

	public void setPreFetchSize(int itemAmount) {
		this.preFetchSize = itemAmount;
	}

	public int getNextFetchWhen() {
		return nextFetchWhen;
	}

	public void setNextFetchWhen(int nextFetchWhen) {
		this.nextFetchWhen = nextFetchWhen;
	}

	@Override
	public int getCount() {
		try {
			return data.length();
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Returns null, after printing the error, when the position is out of range or its value is
	 * not a JSONObject.
	 */
	@Override
	public Object getItem(int position) {
		try {
			JSONObject jsonObject = null;
			try {
				jsonObject = data.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected abstract View createItemView(View convertView, int position,
			ViewGroup parent);

	protected abstract void updateItemView(int position, JSONObject itemData,
			View itemView);

	/**
	 * The view is built first and only filled when the row parses as a JSONObject; otherwise it is
	 * returned unfilled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = createItemView(convertView, position, parent);
		try {
			try {
				JSONObject itemData = data.getJSONObject(position);
				updateItemView(position, itemData, view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("ll",lastVisibleIndex+"--"+data.length());
		// Shows the loading indicators once scrolling stops with the footer in view.
		if(scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == data.length()){
			loadMorePg.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		try {
			lastVisibleIndex = lastVisibleItem;
			// The first scroll after a finished fetch hides the indicators that
			// onScrollStateChanged may have shown.
			if(isViewDisappear){
				loadMorePg.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				isViewDisappear = false;
			}
			// Example: totalItemCount 20, first visible 10, visible 7 gives 20 - 17 = 3, below the
			// default 4, so a fetch starts if none is running and more data is expected.
			if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen
					&& !allFetched && taskRunning.compareAndSet(false, true)) {
				// start equals the rows already held, so each page continues from the end; both
				// values go into params as strings for the command or handler to read.
				JsonHelper.setString(params, "start", String.valueOf(data.length()));
				JsonHelper.setString(params, "limit", String.valueOf(preFetchSize));
				if (onLineSearch) {
					// A "personal" entry equal to "personal" sends the request through the
					// personal variant.
					if(params.has("personal") && params.getString("personal").equals("personal")){
						loadPersonalDataOnline();
					}else{
						loadDataOnline();
					}
				} else {
					loadDataOffline();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs synchronously on the calling thread and needs a non-null handler, since getLocalData is
	 * called before the null check below.
	 */
	private void loadDataOffline() {
		try {
			JSONArray dbDataArr = handler.getLocalData(activity, params, data.length(), preFetchSize);
			for(int i = 0;i<dbDataArr.length();i++){
				JSONObject dbDataItem = dbDataArr.getJSONObject(i);
				Object id = JsonHelper.getObject(dbDataItem, "id");
				data.put(dbDataItem);
				index.add(id);
			}
			if(handler != null){
				handler.synchronizeObject(dbDataArr);
			}
			// A short page means the source is exhausted; with preFetchSize 13, a page of 9 rows
			// sets allFetched.
			allFetched = (dbDataArr.length() < preFetchSize);
			isViewDisappear = true;
			loadMorePg.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			notifyDataSetChanged();
		}catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Released even after a JSON error, so a later scroll can try again.
			taskRunning.set(false);
		}
		// Runs outside the try, so a partial page that failed to parse still leaves the earlier
		// allFetched value in effect.
		if (allFetched) {
			mClientListView.removeFooterView(loadMoreView);
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.local_date_allfetched), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void loadDataOnline() {
		// Captures the array this request belongs to; a search installs a new one, making the
		// reply stale.
		final JSONArray target = data;
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(work, activity,
				command, params, null,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						if (target != data) return;
						boolean isSuccess = false;
						try {
							isSuccess = ret.getBoolean("success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The flag and indicators are reset whether or not the server reported
						// success.
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						if (isSuccess) {
							// Accepts messages either as an array or as an object holding an items
							// array; if neither exists the reply is dropped, leaving rows and
							// allFetched unchanged.
							JSONArray arr = JsonHelper.getJSONArray(ret, "messages");
							if(arr == null){
								arr = JsonHelper.getJSONArray(JsonHelper.getJSONObject(ret, "messages"), "items");
								if(arr == null) return;
							};
							try {
								JSONArray newData = new JSONArray();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Object id = JsonHelper.getObject(obj, "id");
									data.put(obj);
									newData.put(obj);
									index.add(id);
								}
								if(handler != null){
									handler.synchronizeObject(newData);
								}
								// Same short-page rule as the offline path, measured on the rows
								// in this reply.
								allFetched = (arr.length() < preFetchSize);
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
								Toast.makeText(
										activity.getApplicationContext(),
										activity.getResources()
												.getString(R.string.date_allfetched),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// Leaves allFetched unchanged, so the next scroll near the end retries the
						// same start.
						if (target != data) return;
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(activity.getApplicationContext(),
								"获取网络数据失败", Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);
					}
				});
	}
	
	/**
	 * Same flow as loadDataOnline, but uses the invoke overload that takes "personal" and an empty
	 * string, and does not pass the work flag.
	 */
	private void loadPersonalDataOnline() {
		final JSONArray target = data;
		ServiceInvokers serviceInvokers = new ServiceInvokers();
		serviceInvokers.invoke(activity,
				command, "personal", params, "",
				new SuccessCallback<JSONObject>() {
					@Override
					public void onSuccess(JSONObject ret) {
						// Stale replies from before a search are ignored.
						if (target != data) return;
						boolean isSuccess = false;
						try {
							isSuccess = ret.getBoolean("success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						if (isSuccess) {
							// Same two accepted shapes for messages as in loadDataOnline.
							JSONArray arr = JsonHelper.getJSONArray(ret, "messages");
							if(arr == null){
								arr = JsonHelper.getJSONArray(JsonHelper.getJSONObject(ret, "messages"), "items");
								if(arr == null) return;
							};
							try {
								JSONArray newData = new JSONArray();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Object id = JsonHelper.getObject(obj, "id");
									data.put(obj);
									newData.put(obj);
									index.add(id);
								}
								if(handler != null){
									handler.synchronizeObject(newData);
								}
								// A page shorter than preFetchSize ends paging and removes the
								// footer below.
								allFetched = (arr.length() < preFetchSize);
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
								Toast.makeText(
										activity.getApplicationContext(),
										activity.getResources()
												.getString(R.string.date_allfetched),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						// On failure the flag is released and a toast shown; rows stay as they
						// were.
						if (target != data) return;
						taskRunning.set(false);
						isViewDisappear = true;
						loadMorePg.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
						Toast.makeText(activity.getApplicationContext(),
								"获取网络数据失败", Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);
					}
				});
	}

	
}

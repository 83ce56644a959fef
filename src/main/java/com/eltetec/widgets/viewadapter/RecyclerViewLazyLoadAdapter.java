/*
 * Pages JSON records into a RecyclerView in chunks. Each load sends the current record count as
 * "start" and preFetchSize as "limit", appends the returned objects to data, records their "id"
 * values in index and passes the batch to handler.synchronizeObject. Records come from a remote
 * command when onLineSearch is true, using the work or personal call as chosen by work, or from
 * handler.getLocalData otherwise. onScrolled requests the next page near the end of the list,
 * taskRunning keeps it to one load at a time, and allFetched stops paging after a short page.
 * searchOnLine and searchOffLine reset all paging state and start over with the new term.
 */
package com.eltetec.widgets.viewadapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public abstract class RecyclerViewLazyLoadAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Every record loaded so far, in order. A search replaces it with a new array, and online
	 * callbacks compare references against it to drop replies that belong to an earlier search.
	 */
	private JSONArray data = new JSONArray();

	/**
	 * Ids of the loaded records; filled on each load and cleared on each search.
	 */
	private Set<Object> index = new HashSet<Object>();
	/**
	 * Set when a page returns fewer than preFetchSize records; it blocks further scroll loads
	 * until the next search.
	 */
	private boolean allFetched = false;
	/**
	 * Guards against overlapping loads: onScrolled claims it with compareAndSet(false, true), and
	 * the loaders release it.
	 */
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	/**
	 * Sent as "limit" and compared against the page length to detect the last page.
	 */
	private int preFetchSize = 10;
	/**
	 * A load starts once the last visible position is within this many items of the end. With 20
	 * items and the default of 4, reaching position 16 triggers it.
	 */
	private int nextFetchWhen = 4;
	private boolean onLineSearch = true;
	/**
	 * True uses the enterprise command call and false the personal one; it only matters for online
	 * loads.
	 */
	private boolean work = true;

	protected Activity activity;
	protected DbSynchronizeHandler handler;
	protected EltetecApplication application;

	private LinearLayoutManager mLayoutManager;
	private CmdUrl command;
	/**
	 * Shared by the online and offline paths and changed in place by every search ("name",
	 * "search", "query") and every load ("start", "limit").
	 */
	private JSONObject params;

	public RecyclerViewLazyLoadAdapter(Activity activity,
			LinearLayoutManager mLayoutManager, DbSynchronizeHandler handler,
			CmdUrl command, JSONObject params) {
		super();
		this.activity = activity;
		application = (EltetecApplication) activity.getApplication();
		this.mLayoutManager = mLayoutManager;
		this.command = command;
		this.params = params;
		this.handler = handler;
	}

	/**
	 * 切换调用的是工作信息的接口还是个人信息的接口
	 * 
	 * @param work
	 */
	public void setWork(boolean work) {
		this.work = work;
	}

	/**
	 * get the search situation is online
	 * 
	 * @return
	 */
	public boolean isOnLineSearch() {
		return onLineSearch;
	}

	/**
	 * search data in online situation
	 * 
	 * @param name
	 */
	public void searchOnLine(String name) {

		// Clearing data to a fresh empty array lets firstLoad fetch again, and callbacks still
		// holding the old array are ignored.
		try {
			onLineSearch = true;
			allFetched = false;
			taskRunning.set(false);
			JsonUtil.setString(params, "name", name);
			JsonUtil.setString(params, "search", name);
			JsonUtil.setString(params, "query", name);
			index.clear();
			data = new JSONArray();
			firstLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * search data in offline situation
	 * 
	 * @param name
	 */
	public void searchOffLine(String name) {
		// Same reset as searchOnLine, but it reads the local store directly instead of going
		// through firstLoad.
		try {
			onLineSearch = false;
			allFetched = false;
			taskRunning.set(false);
			JsonUtil.setString(params, "name", name);
			JsonUtil.setString(params, "search", name);
			JsonUtil.setString(params, "query", name);
			index.clear();
			data = new JSONArray();
			loadDataOffline();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * set prefetch size
	 * 
	 * @param preFetchSize
	 */
	public void setPreFetchSize(int preFetchSize) {
		this.preFetchSize = preFetchSize;
	}

	/**
	 * set last visible record position to trigger the onscrolled
	 * 
	 * @param nextFetchWhen
	 */
	public void setNextFetchWhen(int nextFetchWhen) {
		this.nextFetchWhen = nextFetchWhen;
	}

	/**
	 * Loads only when data is non-empty, the user scrolls down (dy > 0), the last visible item is
	 * near the end, more data may exist, and no load is already running. The first page therefore
	 * always comes from a search.
	 */
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
		int totalItemCount = mLayoutManager.getItemCount();
		if (data.length() > 0 && lastVisibleItem >= totalItemCount - nextFetchWhen
				&& dy > 0) {
			if (!allFetched && taskRunning.compareAndSet(false, true)) {
				load();
			}
		}
	}

	/**
	 * Loads only when nothing is held, so after a reset the first page starts at offset 0.
	 */
	private void firstLoad() {
		if (data.length() == 0) {
			load();
		}
	}

	private void load() {
		// The offset is the number of records already held. For example, after two pages of 10 it
		// sends start=20 and limit=10.
		JsonUtil.setString(params, "start", String.valueOf(data.length()));
		JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));
		if (onLineSearch) {
			// invoke the online
			if (work)
				loadDataOnline();
			else
				loadPersonalDataOnline();
		} else {
			// invoke the offline
			loadDataOffline();
		}
	}

	/**
	 * Reads one page synchronously, passing the offset and count to the handler as well as params,
	 * and shows a toast once the last page is reached.
	 */
	private void loadDataOffline() {
		JSONArray dbDataArr;
		try {
			dbDataArr = handler.getLocalData(activity, params, data.length(),
					preFetchSize);
			for (int i = 0; i < dbDataArr.length(); i++) {
				JSONObject obj = dbDataArr.getJSONObject(i);
				// get id to create index
				Object id = JsonUtil.getObject(obj, "id");
				// append the record to the loaded data
				data.put(obj);
				// store the date's id in the index set
				index.add(id);
			}
			// synchronize the data into database
			if (handler != null)
				handler.synchronizeObject(dbDataArr);

			// A short page marks the end; for example, asking for 10 and getting 7 sets it.
			allFetched = dbDataArr.length() < preFetchSize;
			this.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Releases the guard even when reading a record throws.
			taskRunning.set(false);
		}
		if (allFetched) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(R.string.local_date_allfetched),
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadDataOnline() {

		// Captures the array reference at request time; if a search replaces data before the reply
		// arrives, the reply is dropped.
		final JSONArray requestData = data;
		Invoke invoke = new Invoke(activity, null);
		invoke.getEntCommandCall().jsonInvoke(command, params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {

						// A stale reply returns without touching taskRunning, since the newer
						// search already reset it.
						if (requestData != data)
							return;
						taskRunning.set(false);
						boolean isSuccess = false;
						try {
							isSuccess = result.getBoolean("success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						if (isSuccess) {
							// Records are read from "messages" when it is an array, or from
							// "messages.items" when it is an object. If neither exists, nothing is
							// appended, though the guard was already released above.
							JSONArray arr = JsonUtil.getJSONArray(result,
									"messages");
							if (arr == null) {
								arr = JsonUtil.getJSONArray(JsonUtil
										.getJSONObject(result, "messages"),
										"items");
								if (arr == null)
									return;
							}
							try {
								// Holds only this page so that only the new records are
								// synchronized.
								JSONArray newData = new JSONArray();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									// 创建索引，根据id来
									Object id = JsonUtil.getObject(obj, "id");
									// 贴到以前的数据后面，
									data.put(obj);
									newData.put(obj);
									// 把新产生的id存放在索引结合里面
									index.add(id);
								}
								// synchronize the data into database
								if (handler != null)
									handler.synchronizeObject(newData);

								allFetched = arr.length() < preFetchSize;
								RecyclerViewLazyLoadAdapter.this
										.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								taskRunning.set(false);
							}

							if (allFetched) {
								Toast.makeText(
										activity.getApplicationContext(),
										activity.getResources().getString(
												R.string.date_allfetched),
										Toast.LENGTH_LONG).show();
							}
						}

					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {

						// Releases the guard only for the current search; the failure toast and
						// log happen either way.
						if (requestData == data)
							taskRunning.set(false);
						Toast.makeText(activity.getApplicationContext(),
								"获取网络数据失败", Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);

					}
				});
	}

	/**
	 * Mirrors loadDataOnline but sends the request through the personal command call; reply
	 * parsing, synchronization and guard handling are the same.
	 */
	private void loadPersonalDataOnline() {
		final JSONArray requestData = data;
		Invoke invoke = new Invoke(activity, null);
		invoke.getPersonalCommandCall().jsonInvoke(command, params,
				new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {

						if (requestData != data)
							return;
						taskRunning.set(false);
						boolean isSuccess = false;
						try {
							isSuccess = ret.getBoolean("success");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						if (isSuccess) {
							JSONArray arr = JsonUtil
									.getJSONArray(ret, "messages");
							if (arr == null) {
								arr = JsonUtil.getJSONArray(JsonUtil
										.getJSONObject(ret, "messages"), "items");
								if (arr == null)
									return;
							}
							try {
								JSONArray newData = new JSONArray();
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									// 创建索引，根据id来
									Object id = JsonUtil.getObject(obj, "id");
									// 贴到以前的数据后面，
									data.put(obj);
									newData.put(obj);
									// 把新产生的id存放在索引结合里面
									index.add(id);
								}
								// synchronize the data into database
								if (handler != null)
									handler.synchronizeObject(newData);

								allFetched = arr.length() < preFetchSize;
								RecyclerViewLazyLoadAdapter.this
										.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								taskRunning.set(false);
							}

							if (allFetched) {
								Toast.makeText(
										activity.getApplicationContext(),
										activity.getResources().getString(
												R.string.date_allfetched),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {

						if (requestData == data)
							taskRunning.set(false);
						Toast.makeText(activity.getApplicationContext(),
								"获取网络数据失败", Toast.LENGTH_SHORT).show();
						Log.d("Error", "Error", e);

					}
				});
	}

}

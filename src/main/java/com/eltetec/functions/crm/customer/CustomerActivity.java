/*
 * Shows the user's CRM customers in a pull-to-refresh list that is searchable by name, filled by a
 * `MyListAdapter` built around a `DbSynchronizeHandler`. The handler converts JSON rows into
 * `CrmCustomer` objects and appends them to `mData`, the list the adapter shares. It also serves
 * local pages from the entity manager. `search` clears `mData` and uses the IM service's
 * connection state to choose an offline or an online search. `onCreateView` must run `initView`,
 * then `bindData`, then `load`, because `load` needs the list view and creates the `mData` and
 * adapter that `search` uses.
 */
package com.eltetec.functions.crm.customer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltetec.entity.CrmCustomer;
import com.eltetec.functions.FragmentUpdate;
import com.eltetec.functions.crm.CustomerService;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.Logger;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerActivity extends LazyFragment implements FragmentUpdate,
		SwipeRefreshLayout.OnRefreshListener {

	public static final int RE_LOAD_CUSTOMER = 2001;
	private Activity activity;
	private ListView mClientListView;
	private SwipeRefreshLayout mSwipeLayout;
	private EditText mEditTextCliet;

	private ArrayList<CrmCustomer> mData;
	private MyListAdapter m_adapter;
	private EltetecApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		application = ((EltetecApplication) getActivity().getApplication());
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_customer_im2refresh,
				container, false);
		initView(view);
		bindData();
		load();

		return view;
	}

	@Override
	protected void initData() {
		CrmBaseDataService.getInstance(activity).checkBadeData(activity);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the handler, the adapter and `initData` can use the host activity.
		this.activity = activity;

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void load() {
		// This handler is given to the adapter, so its callbacks run whenever the adapter fetches
		// or receives data.
		DbSynchronizeHandler handler = new DbSynchronizeHandler() {
			@Override
			public void synchronizeObject(JSONArray dataArr) {
				ArrayList<CrmCustomer> list;
				list = CustomerService.newInstance(activity).getCustomerList(
						dataArr);
				// Appends rather than replaces, so earlier pages stay; `search` clears `mData`
				// first so a new query does not mix with old rows.
				mData.addAll(list);
				// Customers from an online search are also passed to `saveCustomerContacts`.
				if (m_adapter.isOnLineSearch()) {
					CustomerService.newInstance(activity).saveCustomerContacts(
							list);
				}
				if (mSwipeLayout != null)
					mSwipeLayout.setRefreshing(false);
			}

			@Override
			public JSONArray getLocalData(Activity ac, JSONObject _params,
					int start, int limit) {
		
				if (mSwipeLayout != null)
					mSwipeLayout.setRefreshing(false);
				JSONArray _jsonArray;
				try {
					String selection = null;
					Object[] selectionArgs = null;
					// Filters only when the params carry "name": "abc" becomes "%abc%", matched
					// against both `BRIEF_NAME` and `NAME`. Without a name, every row is read,
					// newest `_id` first, paged by start and limit.
					if (_params != null && _params.has("name")) {
						selection = " ( BRIEF_NAME like ? or NAME like ?  ) ";
						String name = "%" + _params.getString("name") + "%";
						selectionArgs = new Object[] { name, name };
					}

					List<CrmCustomer> customerList = application
							.getEntityManager().query(CrmCustomer.class,
									selection, selectionArgs, " _id DESC ",
									start, limit);
					_jsonArray = CustomerService.newInstance(ac)
							.getCustomerJsonArr(customerList);
				} catch (Exception e) {
					Logger.e(e.getMessage(),e);
					_jsonArray = new JSONArray();
				}
				return _jsonArray;
			}
		};

		
		mData = new ArrayList<CrmCustomer>();
		m_adapter = new MyListAdapter(activity, mData, mClientListView,
				handler, CmdUrl.crmFindMyCustomer, new JSONObject());
		mClientListView.setAdapter(m_adapter);
		mClientListView.setOnScrollListener(m_adapter);
		mClientListView.setOnItemClickListener(m_adapter);
		// When not connected at startup, an offline search with an empty name is started.
		if (!application.getImService().isConnected())
			m_adapter.searchOffLine("");
	}

	private void initView(View contentView) {
		mClientListView = (ListView) contentView.findViewById(R.id.listView);
		mSwipeLayout = (SwipeRefreshLayout) contentView
				.findViewById(R.id.refreshView);
		mSwipeLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
		mSwipeLayout.setOnRefreshListener(this);

		mEditTextCliet = (EditText) contentView.findViewById(R.id.syrenia_search_box_input);
		mEditTextCliet.setHint("搜索客户");
		ImageView mBtnSearch = (ImageView) contentView.findViewById(R.id.syrenia_search_box_img);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
	}

	public void search() {
		mData.clear();
		String name = mEditTextCliet.getText().toString();
		// The connection state at the moment of the search decides which of the adapter's two
		// search paths runs.
		if (!application.getImService().isConnected()) {
			m_adapter.searchOffLine(name);
		}else
			m_adapter.searchOnLine(name);
	}

	public void viewUpdate() {
		search();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh reruns the search with whatever text is in the search box.
		search();
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		handler.sendEmptyMessageDelayed(10, 2000);
	}
}

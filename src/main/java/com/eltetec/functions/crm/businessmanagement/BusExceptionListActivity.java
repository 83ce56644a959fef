/*
 * Lists execution records for one key id in pages fetched from BusManageService, and opens
 * BusExceptionDetailActivity for the chosen record. onCreate reads the "title" and "keyId" extras,
 * sets up the views and makes the first searchCompany call. Each response appends its items to
 * mDatas, advances skip by the number received and refreshes the adapter. The skip and total
 * fields are shared by the refresh listener, the footer's load-more text and the click handler,
 * which either reset paging or continue it. When the list holds exactly one record after a
 * response, the detail screen opens for that record and this screen finishes.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltetec.functions.crm.businessmanagement.pojo.BusExecution;
import com.eltetec.functions.crm.businessmanagement.ui.RefreshLayout;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusExceptionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list shared with busManageAdapter by reference. It is cleared and appended in place,
     * so the adapter shows the changes after notifyDataSetChanged.
     */
    private List<BusExecution> mDatas;
    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    private BusManageAdapter busManageAdapter;
    private TextView loadMoreTxt;
    private ProgressBar progressBar;

    /**
     * Offset sent with the next request; it equals the number of records received since the last
     * reset.
     */
    private int skip = 0;
    /**
     * Total count from the latest response, compared with skip to tell when every page has been
     * loaded.
     */
    private int total = 0;
    private String keyId;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_pull_up_refrsh_layout);
        mDatas = new ArrayList<>();
        initView();
        if(getIntent().hasExtra("title")){
            title = getIntent().getStringExtra("title");
        }
        if(getIntent().hasExtra("keyId")){
            keyId = getIntent().getStringExtra("keyId");
        }
        if(TextUtils.isEmpty(title))
            initTopView("详情列表");
        else{
            initTopView(title);
        }
        mListView.setOnItemClickListener(this);

        // Loads the first page while skip is still 0.
        searchCompany(keyId);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_view);
        // Pull-to-refresh restarts paging by clearing the list and resetting skip before the
        // request. Without the reset, the new first page would be appended after the old rows and
        // requested with a stale offset.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDatas.clear();
                busManageAdapter.notifyDataSetChanged();
                skip = 0;
                searchCompany(keyId);
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        View footerLayout = getLayoutInflater().inflate(R.layout.public_listview_footer, null);
        loadMoreTxt = (TextView) footerLayout.findViewById(R.id.text_more);
        loadMoreTxt.setVisibility(View.GONE);
        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        // Load-more stops once skip has reached total. For example, with total 25, after responses
        // have brought 25 items skip is 25, so a toast is shown instead of a request.
        loadMoreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total == skip) {
                    loadMoreTxt.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showToast(BusExceptionListActivity.this, "已经全部加载完成");
                    return;
                }
                searchCompany(keyId);
            }
        });
        // Added before setAdapter, the footer sits at list position mDatas.size(), after the last
        // record.
        mListView.addFooterView(footerLayout);
        mRefreshLayout.setChildView(mListView);

        busManageAdapter = new BusManageAdapter(this, mDatas);
        mListView.setAdapter(busManageAdapter);
    }

    /**
     * Ends the refresh spinner and hides the footer progress bar. The load-more text is shown only
     * when total exceeds 10: with total 8 the footer stays empty, while with total 30 it offers
     * more.
     */
    private void showProgressBar() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (total <= 10) {
            loadMoreTxt.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            loadMoreTxt.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page for keyId at the current skip. An empty keyId shows a failure toast and
     * sends nothing.
     */
    public void searchCompany(String keyId) {
        if (TextUtils.isEmpty(keyId)) {
            ToastUtil.showToast(this, 2, "抱歉，查找失败");
            return;
        }
        // While the request is pending, the footer shows its progress bar in place of the
        // load-more text, and showProgressBar swaps them back.
        loadMoreTxt.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        BusManageService.getInstance(this).searchExceptionListCompany(keyId, String.valueOf(skip), new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                try {
                    total = json.getInt("total");
                    if (total == 0) {
                        ToastUtil.showToast(BusExceptionListActivity.this, 2, "没有找到对外投资");
                        finish();
                    }
                    // Each item is mapped to a BusExecution by Gson from its JSON text.
                    JSONArray jsonArray = json.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Gson gson = new Gson();
                        mDatas.add(gson.fromJson(jsonArray.get(i).toString(), BusExecution.class));
                    }
                    showProgressBar();
                    busManageAdapter.notifyDataSetChanged();
                    // skip grows by the page length; for example, skip 10 and a page of 7 gives 17
                    // for the next request.
                    skip += jsonArray.length();

                    // mDatas accumulates across pages, so this fires only when the list as a whole
                    // holds exactly one record.
                    if (mDatas.size() == 1) {
                        startBusActivity(mDatas.get(0));
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the whole record as a Serializable extra, with a fixed default title when this screen
     * received none.
     */
    private void startBusActivity(BusExecution busExecution) {
        Intent intent = new Intent(BusExceptionListActivity.this, BusExceptionDetailActivity.class);
        intent.putExtra("busExecution", busExecution);
        if(TextUtils.isEmpty(title))
            intent.putExtra("title","法院判决详情");
        else{
            intent.putExtra("title",title);
        }
        startActivity(intent);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A position at or beyond mDatas.size() is the footer row, so tapping it loads the next
        // page. Without this check, mDatas.get would go out of range.
        if (i >= mDatas.size()) {
            searchCompany(keyId);
        } else {
            startBusActivity(mDatas.get(i));
        }
    }


    class BusManageAdapter extends AbstractAdapter<BusExecution> {

        public BusManageAdapter(Context context, List<BusExecution> mDatas) {
            super(context, mDatas, R.layout.client_item);
        }

        @Override
        public void convert(BaseViewHolder holder, BusExecution item, int position) {
            // Every row shows the screen title as its heading and the record's date below it.
            holder.setText(R.id.client_fullname, BusExceptionListActivity.this.title);
            holder.setText(R.id.client_conatctname, item.getDate());
        }
    }
}

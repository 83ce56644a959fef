/*
 * Shows a paged list of outward investments for the keyId passed in the intent, fetched from
 * BusManageService and rendered by the shared BusManageAdapter over mDatas. onCreate reads the
 * title and keyId extras, builds the views in initView, then asks for the first page through
 * searchCompany. Pull-to-refresh clears the list and resets skip, while the footer's load-more
 * text asks for the next page from offset skip. Each response sets total, appends its items and
 * advances skip. When the list holds exactly one item, the screen jumps straight to
 * BusinessDetailsActivity and closes itself.
 */
package com.eltetec.functions.crm.businessmanagement;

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
import com.eltetec.functions.crm.businessmanagement.pojo.BusItem;
import com.eltetec.functions.crm.businessmanagement.ui.BusManageAdapter;
import com.eltetec.functions.crm.businessmanagement.ui.RefreshLayout;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外投资列表
 */
public class InvestListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private BusManageAdapter busManageAdapter;
    private ListView mListView;
    private RefreshLayout mRefreshLayout;
    private TextView loadMoreTxt;
    private ProgressBar progressBar;
    private List<BusItem> mDatas;
    private String title;
    private String keyId;
    /**
     * Offset sent with each request; it equals the number of items appended so far and is reset to
     * 0 on refresh.
     */
    private int skip = 0;
    /**
     * Total item count reported by the server in the latest response's "total" field.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_pull_up_refrsh_layout);
        // The list must exist before initView, because the adapter built there wraps this same
        // list object.
        mDatas = new ArrayList<>();
        initView();
        if(this.getIntent().hasExtra("title")){
            this.title = this.getIntent().getStringExtra("title");
        }
        if(this.getIntent().hasExtra("keyId")){
            this.keyId = this.getIntent().getStringExtra("keyId");
        }
        if(TextUtils.isEmpty(title)){
            initTopView("详情列表");
        }else {
            initTopView(title);
        }
        mListView.setOnItemClickListener(this);
        // If the keyId extra is absent or empty, searchCompany only shows a failure toast and
        // sends no request.
        searchCompany(keyId);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.list_view);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_view);
        mRefreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the data and resetting skip to 0 together make the next request start
                // from the first page instead of appending duplicates after the old rows.
                mDatas.clear();
                busManageAdapter.notifyDataSetChanged();
                skip = 0;
                searchCompany(keyId);
            }
        });
        View footerLayout = getLayoutInflater().inflate(R.layout.public_listview_footer, null);
        loadMoreTxt = (TextView) footerLayout.findViewById(R.id.text_more);
        loadMoreTxt.setVisibility(View.GONE);
        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        loadMoreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skip reaches total once every item is loaded; for example, with total 25 and
                // pages of 10, 10 and 5, skip becomes 25 and further taps only show a toast.
                if(total == skip){
                    loadMoreTxt.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showToast(InvestListActivity.this, "已经全部加载完成");
                }else {
                    searchCompany(keyId);
                }
            }
        });
        // The footer is added before setAdapter, which ListView requires on older Android
        // versions.
        mListView.addFooterView(footerLayout);
        mRefreshLayout.setChildView(mListView);
        busManageAdapter = new BusManageAdapter(this, mDatas);
        mListView.setAdapter(busManageAdapter);
    }

    /**
     *  列表显示完成 显示进度条信息
     */
    private void showProgressBar(){
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        // A total of 10 or fewer hides the load-more text; for example, total 8 hides both footer
        // views, while total 30 shows the text and hides the spinner.
        if(total <= 10){
            loadMoreTxt.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }else{
            loadMoreTxt.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * 查询数据
     * @param keyid
     */
    public void searchCompany(String keyid) {
        loadMoreTxt.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(keyid)) {
            ToastUtil.showToast(this, 2, "抱歉，查找失败");
        } else {
            // skip is passed as a string offset, and the callback receives the response JSON for
            // that page.
            BusManageService.getInstance(this).searchInvestListCompany(keyid,  String.valueOf(skip),new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject json) {
                    try {
                        total = json.getInt("total");
                        if(total == 0) {
                            ToastUtil.showToast(InvestListActivity.this, 2, "没有找到对外投资");
                            finish();
                        }
                            JSONArray jsonArray = json.getJSONArray("items");
                            for(int i =0 ;i < jsonArray.length();i++){
                                Gson gson = new Gson();
                                mDatas.add(gson.fromJson(jsonArray.get(i).toString(),BusItem.class));
                            }
                            showProgressBar();
                            busManageAdapter.notifyDataSetChanged();

                        // skip advances by the size of the page just received, for example from 0
                        // to 10 and then to 20.
                        skip = skip+jsonArray.length();
                        // A single result bypasses the list: its detail screen opens and finish
                        // removes this list from the back stack.
                        if(mDatas.size() == 1){
                            startBusActivity(mDatas.get(0).getId());
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void startBusActivity(String id){
        Intent busIntent = new Intent(InvestListActivity.this,BusinessDetailsActivity.class);
        busIntent.putExtra("entID", id);
        startActivity(busIntent);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int po, long l) {
        // Positions at or beyond mDatas.size() belong to the footer row, so tapping it loads the
        // next page.
        if(po >= mDatas.size()){
            searchCompany(keyId);
        }else{
            startBusActivity(mDatas.get(po).getId());
        }
    }
}

/*
 * Shows a paged list of court judgments for the keyId intent extra, using the inner
 * BusManageAdapter to render Lawsuit rows. onCreate reads the title and keyId extras, calls
 * initView, then requests the first page through searchCompany. Pull-to-refresh clears mDatas and
 * resets skip. The footer text requests further pages until skip equals total. Each response
 * appends its items and advances skip. A single result opens LawsuitDetailActivity directly and
 * closes the list; otherwise, tapping a row opens that judgment's detail.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltetec.functions.crm.businessmanagement.pojo.Lawsuit;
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

/**
 * 法院判决列表
 */
public class LawsuitListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Resolves to the inner adapter class declared at the end of this activity, which renders
     * Lawsuit items with the client_item layout.
     */
    private BusManageAdapter busManageAdapter;
    private ListView mListView;
    private RefreshLayout mRefreshLayout;
    private TextView loadMoreTxt;
    private ProgressBar progressBar;
    private List<Lawsuit> mDatas;
    private String title;
    private String keyId;
    /**
     * Offset for the next request; it counts the items appended since the last refresh.
     */
    private int skip = 0;
    /**
     * Total number of judgments reported in the latest response.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_pull_up_refrsh_layout);
        // The list is created before initView, because the adapter built there keeps a reference
        // to this list.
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
        // With a missing keyId, searchCompany only shows a failure toast.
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
                // Clearing the rows and zeroing skip keep a refresh from appending the first page
                // after stale rows.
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
                // For example, with total 12 and pages of 10 and 2, skip becomes 12 and the footer
                // reports that everything is loaded.
                if(total == skip){
                    loadMoreTxt.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showToast(LawsuitListActivity.this, "已经全部加载完成");
                }else {
                    searchCompany(keyId);
                }
            }
        });
        // The footer is attached before setAdapter, so its row sits after the data rows and is
        // counted in item positions.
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
        // Totals of 10 or fewer hide the load-more text; larger totals show it so the user can
        // request more pages.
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

        // On an empty key, the footer visibility is left unchanged because no request is started.
        if (TextUtils.isEmpty(keyid)) {
            ToastUtil.showToast(this, 2, "抱歉，查找失败");
        } else {
            loadMoreTxt.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The current skip is sent as the page offset, and the callback runs with the page's
            // JSON.
            BusManageService.getInstance(this).searchLawsuitListCompany(keyid,  String.valueOf(skip),new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject json) {
                    try {
                        total = json.getInt("total");
                        if(total == 0) {
                            ToastUtil.showToast(LawsuitListActivity.this, 2, "没有找到对外投资");
                            finish();
                        }
                        JSONArray jsonArray = json.getJSONArray("items");
                        for(int i =0 ;i < jsonArray.length();i++){
                            Gson gson = new Gson();
                            mDatas.add(gson.fromJson(jsonArray.get(i).toString(),Lawsuit.class));
                        }
                        showProgressBar();
                        busManageAdapter.notifyDataSetChanged();
                        // skip advances by the number of items in this page, for example from 10
                        // to 12.
                        skip = skip+jsonArray.length();
                        // Exactly one judgment opens its detail directly, and finish drops this
                        // list from the back stack.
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
        // The extra key "lawsuitId" matches the one LawsuitDetailActivity reads in its onCreate.
        Intent busIntent = new Intent(LawsuitListActivity.this,LawsuitDetailActivity.class);
        busIntent.putExtra("lawsuitId", id);
        startActivity(busIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int po, long l) {
        // A position equal to or beyond mDatas.size() is the footer row, so the tap requests the
        // next page.
        if(po >= mDatas.size()){
            searchCompany(keyId);
        }else{
            startBusActivity(mDatas.get(po).getId());
        }
    }
    /**
     * Binds each Lawsuit into the client_item layout: the title goes into the name field and the
     * date and type go into the contact field.
     */
    class BusManageAdapter extends AbstractAdapter<Lawsuit> {

        public BusManageAdapter(Context context, List<Lawsuit> mDatas) {
            super(context, mDatas, R.layout.client_item);
        }

        @Override
        public void convert(BaseViewHolder holder, Lawsuit item, int position) {
            // The title is wrapped in a SpannableString so that a StyleSpan can be applied to its
            // leading characters.
            SpannableString sp = new SpannableString(item.getTitle());
            // style at most the first 7 characters; shorter titles would overflow the span
            sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, Math.min(7, sp.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.setText(R.id.client_fullname, sp);
            // The date and type share one TextView, separated by a run of spaces.
            holder.setText(R.id.client_conatctname, item.getDate()+"          "+item.getType());
        }
    }
}

/*
 * Searches companies by keyword, pages through the results, and opens BusinessDetailsActivity with
 * the id of the chosen company. The keyword comes from the "compName" extra or from the search
 * box. searchCompany sends it to BusManageService with the current skip offset and the app key,
 * then appends the returned items to mDatas and advances skip. skip, total and keyWord are shared
 * by the refresh listener, the search icon, the footer load-more text and the adapter's click
 * handler, each of which either resets paging or continues from skip. When exactly one company is
 * found, its details open at once.
 */
package com.eltetec.functions.crm.businessmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltetec.functions.crm.businessmanagement.pojo.BusItem;
import com.eltetec.functions.crm.businessmanagement.ui.RefreshLayout;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusManageActivity extends BaseActivity {
    /**
     * Shared by reference with the adapter, which keeps its own field pointing to this same list
     * for click handling.
     */
    private List<BusItem> mDatas;
    private RefreshLayout mRefreshLayout;
    private ListView mListView;
    private BusManageAdapter busManageAdapter;
    private EditText mEditTextClint;
    private TextView loadMoreTxt;
    private ProgressBar progressBar;

    /**
     * Offset of the next page; it counts the items received since the last reset.
     */
    private int skip = 0;
    private int total = 0;
    /**
     * Search term used for paging. It is set from the intent extra or when the search icon is
     * tapped, so load-more and refresh repeat the last submitted term rather than whatever is
     * currently typed.
     */
    private String keyWord;
    private TextView desc_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_pull_up_refrsh_layout);
        findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
        mDatas = new ArrayList<BusItem>();
        initTopView("企业查找");

        if (getIntent().hasExtra("compName")) {
            keyWord = getIntent().getStringExtra("compName");
        }
        mListView = (ListView) findViewById(R.id.list_view);

        desc_tv = (TextView) findViewById(R.id.desc_tv);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_view);
        mRefreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        // Refresh restarts from the first page for the current keyWord; setting skip to 0 before
        // the call is what makes the request start over.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDatas.clear();
                busManageAdapter.notifyDataSetChanged();
                skip = 0;
                searchCompany(keyWord);
            }
        });
        View footerLayout = getLayoutInflater().inflate(R.layout.public_listview_footer, null);
        progressBar = (ProgressBar) footerLayout.findViewById(R.id.load_progress_bar);
        mEditTextClint = (EditText) findViewById(R.id.syrenia_search_box_input);
        mEditTextClint.setHint("请输入企业名称、注册号");
        loadMoreTxt = (TextView) footerLayout.findViewById(R.id.text_more);
        loadMoreTxt.setVisibility(View.GONE);
        // Once skip equals total, for example 23 of 23, a toast replaces the request.
        loadMoreTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (total == skip) {
                    loadMoreTxt.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    ToastUtil.showToast(BusManageActivity.this, "已经全部加载完成");
                    return;
                }
                searchCompany(keyWord);
            }
        });
        // Added before setAdapter, the footer takes position mDatas.size(), after the last data
        // row.
        mListView.addFooterView(footerLayout);
        mRefreshLayout.setChildView(mListView);

        // Pre-fills the search box so the term from the intent is visible and can be edited.
        if (getIntent().hasExtra("compName")) {
            mEditTextClint.setText(keyWord);
        }

        ImageView imgView = (ImageView) findViewById(R.id.syrenia_search_box_img);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only shows a toast. Otherwise the list and skip
                // are reset and the trimmed text becomes keyWord.
                if (TextUtils.isEmpty(mEditTextClint.getText().toString().trim())) {
                    ToastUtil.showToast(BusManageActivity.this, 2, "请输入关键字");
                } else {
                    mDatas.clear();
                    busManageAdapter.notifyDataSetChanged();
                    skip = 0;
                    keyWord = mEditTextClint.getText().toString().trim();
                    searchCompany(keyWord);
                }

            }
        });

        busManageAdapter = new BusManageAdapter(this, mDatas);
        mListView.setAdapter(busManageAdapter);
        // The adapter doubles as the click listener, so row taps are handled in
        // BusManageAdapter.onItemClick.
        mListView.setOnItemClickListener(busManageAdapter);

        // Initial search. Without a "compName" extra, keyWord is null, so searchCompany only shows
        // the prompt toast.
        searchCompany(keyWord);
    }


    /**
     * Stops the refresh spinner, hides the footer progress bar, and shows the load-more text only
     * when total is above 10.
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
     * Builds the query map from the keyword, skip as a decimal string and the app key from
     * resources, then sends it to the paging URL. The empty-keyword path also stops the refresh
     * spinner, so a pull with no term does not leave it running.
     */
    public void searchCompany(final String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
            ToastUtil.showToast(this, 2, "请输入关键字");
            return;
        }
        loadMoreTxt.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", keyWord);
        map.put("skip", skip + "");
        map.put("appkey", getString(R.string.nativeQueryKey));
        BusManageService.getInstance(this).httpDataRequest2Bus2(BusUrl.SEARCHLISTPAGING, map, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                try {
                    total = json.getInt("total");
                    // desc_tv is shown only when the server reports zero matches.
                    if (total == 0) {
                        desc_tv.setVisibility(View.VISIBLE);
                    } else {
                        desc_tv.setVisibility(View.GONE);
                    }
                    JSONArray jsonArray = json.getJSONArray("items");
                    // skip is advanced before the items are added; nothing in the loop reads skip,
                    // so the order does not change the result.
                    skip += jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Gson gson = new Gson();
                        mDatas.add(gson.fromJson(jsonArray.get(i).toString(), BusItem.class));
                    }
                    showProgressBar();
                    busManageAdapter.notifyDataSetChanged();
                    // With one accumulated result the details open directly. The search screen
                    // stays behind after a manual search and closes only when a non-empty
                    // "compName" extra launched it.
                    if (mDatas.size() == 1) {
                        startBusActivity(mDatas.get(0).getId());
                        if (getIntent().hasExtra("compName") && !TextUtils.isEmpty(getIntent().getStringExtra("compName"))) {
                            finish();
                        }
                    }

                    // Logs the query together with the running item count as a long, and only once
                    // at least one item has been received.
                    if (skip > 0) {
                        BusManageService.getInstance(BusManageActivity.this).logBuInfoQuery(keyWord, (long) skip);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startBusActivity(String id) {
        Intent intent = new Intent(BusManageActivity.this, BusinessDetailsActivity.class);
        intent.putExtra("entID", id);
        startActivity(intent);
    }


    /**
     * Keeps its own reference to the list it was given, the activity's mDatas, so onItemClick can
     * check positions against it.
     */
    class BusManageAdapter extends AbstractAdapter<BusItem> implements AdapterView.OnItemClickListener {
        private List<BusItem> mDatas;

        public BusManageAdapter(Context context, List<BusItem> mDatas) {
            super(context, mDatas, R.layout.client_item);
            this.mDatas = mDatas;
        }

        @Override
        public void convert(BaseViewHolder holder, BusItem item, int position) {
            holder.setText(R.id.client_fullname, item.getName());
            holder.setText(R.id.client_conatctname, item.getOper_name());
        }


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Positions at or past the data size belong to the footer, so a tap there requests the
            // next page for the current keyWord.
            if (i >= mDatas.size()) {
                searchCompany(keyWord);
            } else {
                startBusActivity(mDatas.get(i).getId());
            }
        }
    }

}

/*
 * Shows subordinates' weekly reports in a list that pages in more data as the user scrolls.
 * onScroll calls requestData when few rows remain below the visible ones, and taskRunning keeps to
 * one request at a time. Each response passes through handData, which inserts placeholder rows for
 * weeks with no reports and appends everything to data, the list DepartWeeklyAdapter shows.
 * fetchedCount is the server offset, and allFetched stops paging once a page comes back short.
 * onActivityResult attaches a returned comment to the paper of the matching week.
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
import com.bradatro.oa.util.WeekOfYear;
import com.eltetec.functions.report.week.WeeklyPaper;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartWeeklyWorkActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private ListView mListView;
    private DepartWeeklyAdapter mAdapter;
    private ArrayList<WeeklyPaper> data;
    /**
     * The last visible list position, counting the footer; it equals data.size() exactly when the
     * footer is the last row on screen.
     */
    private int lastVisibleIndex;
    private View loadMoreView;
    private TextView textView;
    private ProgressBar loadMorePg;
    private boolean allFetched = false;
    /**
     * Page size sent as limit; a page shorter than this ends paging.
     */
    private int preFetchSize = 10;
    private int fetchedCount = 0;
    /**
     * Prefetch threshold in positions below the visible ones; see the check in onScroll.
     */
    private int nextFetchWhen = 5;
    /**
     * Set by compareAndSet in onScroll and cleared in both request callbacks.
     */
    private AtomicBoolean taskRunning = new AtomicBoolean(false);
    /**
     * Set after each response so that the next onScroll hides the footer's spinner and text once.
     */
    private boolean isViewDisappear;// 视图是否消失

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_list);
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.sub_weekly_work));
        mListView = (ListView) findViewById(R.id.listView);
        data = new ArrayList<>();
        mAdapter = new DepartWeeklyAdapter(this, data);

        mListView.setOnScrollListener(this);
        loadMoreView = getLayoutInflater().inflate(R.layout.drug_page_view, null);
        loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
        textView = (TextView) loadMoreView.findViewById(R.id.tv);
        // 添加底部视图  必须在setAdapter前
        mListView.addFooterView(loadMoreView, null, false);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The spinner and text appear only when scrolling stops with the footer as the last
        // visible position.
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == data.size()) {
            loadMorePg.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        try {
            if (isViewDisappear) {
                loadMorePg.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                isViewDisappear = false;
            }

            // With no IM connection the footer is hidden and nothing is fetched, and this check
            // runs on every scroll callback.
            if(!application.getImService().isConnected()){
                loadMorePg.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                return;
            }

                // totalItemCount includes the footer; with 10 rows plus footer, first 0 and
                // visible 8, the positions below are 11 - 8 = 3, which is under 5, so a fetch
                // starts.
                if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen && !allFetched) {
                    if (taskRunning.compareAndSet(false, true)) {
                        // requestData is called nowhere else, so the first page is also loaded
                        // from here once the list reports its scroll position.
                        requestData();
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {

        JSONObject params = new JSONObject();
        // The offset counts only the papers the server has returned, not the padded placeholder weeks.
        JsonUtil.setString(params, "start", String.valueOf(fetchedCount));
        JsonUtil.setString(params, "limit", String.valueOf(preFetchSize));

        Invoke invoke = new Invoke(this, null);
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.getSubordinateWeekItems, params,
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            // A failed or empty response returns without touching the list, but
                            // the finally block still clears taskRunning, so the next scroll
                            // retries the same offset.
                            boolean isSuccess = ret.getBoolean("success");
                            if (!isSuccess || !ret.has("messages")) {
                                return;
                            }
                            JSONArray arr = JsonUtil.getJSONArray(ret, "messages");
                            ArrayList<WeeklyPaper> dataTemp = JsonUtil.getItemWeeklyPapers(arr);
                            // handData must run before fetchedCount changes, and it reads the
                            // current list to bridge the gap from the last week already shown; if
                            // it throws, the offset, the flags and the adapter are left unchanged.
                            handData(dataTemp);
                            fetchedCount += arr.length();
                            // A short page, such as 7 items out of 10, marks the end; when the
                            // total is an exact multiple of the page size, one more empty page is
                            // needed to end paging.
                            allFetched = arr.length() < preFetchSize;
                            isViewDisappear = true;
                            mAdapter.notifyDataSetChanged();
                            loadMorePg.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                            if (allFetched) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.sub_daily_paper_allfetched), Toast.LENGTH_LONG).show();
                                // 去除底部视图
                                mListView.removeFooterView(loadMoreView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            taskRunning.set(false);
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        // Clearing the guard lets the next scroll retry the same offset.
                        taskRunning.set(false);
                        isViewDisappear = true;
                        loadMorePg.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_requestfail), Toast.LENGTH_SHORT).show();
                        Log.d("Error", "Error", error);
                    }
                });
    }

    /**
     * 数据处理
     *
     * @throws Exception
     */

    private void handData(ArrayList<WeeklyPaper> data) throws Exception {
        ArrayList<WeeklyPaper> tempList = new ArrayList<WeeklyPaper>();
        if (data.size() != 0) {
            WeeklyPaper item;
            WeekOfYear lastWeekOfYear;
            for (int i = 0; i < data.size(); i++) {
                if (i == 0) {
                    // On the very first page the first paper is compared with itself, so pl is 0
                    // and nothing is filled.
                    if (this.data.size() == 0) {
                        lastWeekOfYear = WeekOfYear.getWeekOfYear(data.get(0).getWeek());
                    } else {
                        lastWeekOfYear = WeekOfYear.getWeekOfYear(this.data.get(this.data.size() - 1).getWeek());
                    }
                } else {//服务端返回的week是 2015-5 格式
                    lastWeekOfYear = WeekOfYear.getWeekOfYear(data.get(i - 1).getWeek());
                }
                WeekOfYear currentWeekOfYear = WeekOfYear.getWeekOfYear(data.get(i).getWeek());
                // pl is the distance in whole weeks between the two start dates, rounded so a
                // start date a few hours off a whole week still counts; previous week 10 and
                // current week 7 give pl 3.
                int pl = (int) Math.round((lastWeekOfYear.getStartDate().getTime() - currentWeekOfYear.getStartDate().getTime()) / (7 * 24 * 3600 * 1000.0));
                // pl of 1 (adjacent weeks), 0 (same week) or less inserts nothing; for pl 3 the
                // loop adds k = 1 and 2, weeks 9 and 8 in the example.
                if (pl - 1 > 0) {// 补齐中间缺失的周
                    for (int k = 1; k < pl; k++) {
                        item = new WeeklyPaper();
                        // The placeholder is the week k weeks before the previous entry's, counted
                        // by dates, so gaps across a year boundary take the right year.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(lastWeekOfYear.getStartDate());
                        calendar.add(Calendar.DATE, -7 * k);
                        String week = WeekOfYear.getWeekOfYear(calendar.getTime()).getYearWeek();
                        item.setWeek(week);
                        item.setAllNotSubmite(true);
                        tempList.add(item);
                    }
                }
                tempList.add(data.get(i));
            }
            // The shared list changes only here, after every week has parsed, so an exception
            // partway leaves it as it was.
            this.data.addAll(tempList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 101 &&
                        data.hasExtra("comment")) {
                    Comment comment = (Comment) data.getSerializableExtra("comment");
                    if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                        for(WeeklyPaper item : this.data){
                            if( comment.getRefId().equals(item.getWeek())){
                                item.getDailyComments().add(comment);
                                mAdapter.notifyDataSetChanged();
                                break;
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

/*
 * Shows a paged list of daily-plan days, each with its work plans, personal plans and comments,
 * filtered by the category held in state (0 all, 1 work, 2 personal). initView builds the screen
 * with a fresh list and adapter, and scrolling near the end of the list calls requestData, which
 * asks the findDailyPlanItemsDayCount service for up to five more days older than the last one
 * held and appends them. A shared AtomicBoolean keeps a single request in flight, and the
 * callbacks drop their results once initView has swapped in a new list. HisPlanAdapter renders
 * each day as a row, calling addPlanView for every titled plan, and comment replies return through
 * onActivityResult.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.CommentService;
import com.bradatro.oa.enums.PlanState;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.im.imwedgit.SyreniaPopWindow;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.DepartDailyPlan;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.provider.PlanRemind;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 日常计划列表
 */
public class PlanListActivity extends BaseActivity implements AbsListView.OnScrollListener, IOaInterface {
    /**
     * Category filter that requestData sends to the server and getView uses to decide which plan
     * groups to show; it is forced to 2 when company accounts are disabled.
     */
    private int state = 0;// 0全部，1工作，2个人

    /**
     * Adapter over the same list object as data, so appending to data and then calling
     * notifyDataSetChanged is enough to refresh the list.
     */
    private HisPlanAdapter mAdapter;
    private ArrayList<DepartDailyPlan> data;
    /**
     * Set once a page comes back shorter than preFetchSize; onScroll stops requesting from then
     * on.
     */
    private boolean allFetched;
    /**
     * Page size sent as the limit parameter, and also the threshold for deciding that the last
     * page has arrived.
     */
    private int preFetchSize = 5;
    private int nextFetchWhen = 3;// 预加载剩余多少条时开始取新数据
    private ListView mListView;
    private View loadMoreView;
    private ProgressBar loadMorePg;
    private TextView textView;
    /**
     * Adapter position of the last visible row; it equals data.size() when the footer row is on
     * screen.
     */
    private int lastVisibleIndex;
    /**
     * Guards against overlapping requests. initView replaces it, so a request started before a
     * filter change cannot block the new list.
     */
    private AtomicBoolean taskRunning;
    /**
     * Set by the request callbacks so that the next onScroll hides the footer spinner and text,
     * then clears it.
     */
    private boolean isViewDisappear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Rebuilds the whole screen from scratch and is rerun on every filter change. It resets paging
     * state and creates a new data list, which makes old callbacks see reqData != data and discard
     * their results.
     */
    private void initView() {
        allFetched = false;
        lastVisibleIndex = 0;
        isViewDisappear = false;
        taskRunning = new AtomicBoolean(false);
        setContentView(R.layout.activity_public_list);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        OaApplication app = (OaApplication) this.getApplication();
        // Without company accounts there are no work plans to show, so the filter button is hidden
        // and the list is pinned to personal plans.
        if (app.getCompanyAccountMgr().isEnableCompanyAccount()) {
            ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
            state = 2;
        }
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("分类查看");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                createPopWindow((TextView) findViewById(R.id.syrenia_topview_btnOk));

            }
        });
        // Title follows the current filter, so it must run after the company-account check above,
        // which may have changed state.
        switch (state) {
            case 0:
                ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.all_daily_plan));
                break;
            case 1:
                ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.work_plan));
                break;
            case 2:
                ((TextView) findViewById(R.id.syrenia_topview_title)).setText(getResources().getString(R.string.personal_plan));
                break;
            default:
                break;
        }
        // No code here calls requestData, so the first page is loaded from onScroll, with only the
        // footer counted in totalItemCount.
        mListView = ((ListView) findViewById(R.id.listView));
        data = new ArrayList<DepartDailyPlan>();
        mAdapter = new HisPlanAdapter(this, data);
        mListView.setOnScrollListener(this);
        loadMoreView = getLayoutInflater().inflate(R.layout.drug_page_view, null);
        loadMorePg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
        textView = (TextView) loadMoreView.findViewById(R.id.tv);
        // The footer is added as a non-selectable row, so totalItemCount in onScroll is always
        // data.size() + 1 while it is attached.
        mListView.addFooterView(loadMoreView, null, false);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Opens a pop-up anchored on the filter button; each entry sets state and rebuilds the screen
     * through initView, which restarts paging from the newest day.
     */
    private void createPopWindow(TextView btnOk) {
        SyreniaPopWindow.PopItem[] popItems = new SyreniaPopWindow.PopItem[]{
                new SyreniaPopWindow.PopItem(getResources().getString(R.string.all_daily_plan), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        state = 0;
                        initView();
                    }
                }),
                new SyreniaPopWindow.PopItem(getResources().getString(R.string.work_plan), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        state = 1;
                        initView();
                    }
                }),
                new SyreniaPopWindow.PopItem(getResources().getString(R.string.personal_plan), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        state = 2;
                        initView();
                    }
                })
        };

        SyreniaPopWindow popupWindow1 = new SyreniaPopWindow(this, popItems);
        popupWindow1.show(btnOk);
    }

    /**
     * When scrolling stops with the footer row visible (lastVisibleIndex == data.size()), shows
     * the loading spinner and text.
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // 滑动到数据源末尾
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == data.size()) {
            loadMorePg.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides when to fetch the next page. Example with five days loaded plus the footer:
     * totalItemCount 6, firstVisibleItem 0, visibleItemCount 4 gives 6 - 4 = 2 rows left, which is
     * below nextFetchWhen 3, so a request starts.
     */
    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;
        try {
            lastVisibleIndex = lastVisiblePosition;
            if (isViewDisappear) {
                loadMorePg.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                isViewDisappear = false;
            }
            OaApplication app = (OaApplication) getApplication();
            // While disconnected, no request is made and the loading footer stays hidden.
            if (app.isDisConnected()) {
                loadMorePg.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else {
                if (totalItemCount - (firstVisibleItem + visibleItemCount) < nextFetchWhen && !allFetched) {
                    // compareAndSet lets only the first qualifying scroll event start a request;
                    // the flag is cleared in both callbacks.
                    if (taskRunning.compareAndSet(false, true)) {
                        requestData();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of the reply-comment screen (request code 101). The returned comment's
     * refId is matched against each day's creation date formatted as yyyy-MM-dd, and the comment
     * is added to the first matching day only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 101)// 回复评论
                {
                    if (data.hasExtra("comment")) {
                        Comment comment = (Comment) data.getSerializableExtra("comment");
                        if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                            for (DepartDailyPlan itme : this.data) {
                                if (itme.getCreateTime() != null) {
                                    // Days without a creation time can never match, so they are
                                    // skipped before formatting.
                                    String refId = DateUtil.dateToString(itme.getCreateTime(), "yyyy-MM-dd");
                                    if (comment.getRefId().equals(refId)) {
                                        itme.getDailyComments().add(comment);
                                        mAdapter.notifyDataSetChanged();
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
            // The superclass handler runs only for RESULT_OK results; other result codes end here
            // without it.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the page request: without loaded data no date is sent, otherwise date is the day
     * before the oldest loaded day, so the next page starts strictly after what is already shown.
     */
    private void requestData() throws Exception {
        JSONObject params = new JSONObject();
        if (data.size() > 0) {
            Calendar c = new GregorianCalendar();
            c.setTime(data.get(data.size() - 1).getCreateTime());
            // Example: if the last loaded day is day D, the request asks from day D minus one, so
            // day D is not returned twice.
            c.add(Calendar.DAY_OF_MONTH, -1);
            JsonHelper.setString(params, "date", DateUtil.dateToString(c.getTime(), "yyyy-MM-dd"));
        }
        JsonHelper.setString(params, "limit", String.valueOf(preFetchSize));
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // State 0 leaves out includeWork, so both kinds of plan are returned; 1 and 2 send true or
        // false.
        switch (this.state) {
            case 1:
                JsonHelper.setString(params, "includeWork", "true");
                break;
            case 2:
                JsonHelper.setString(params, "includeWork", "false");
                break;
            default:
                break;
        }

        // Captures the list and flag in use at call time, so the callbacks can tell whether
        // initView replaced them while the request was pending.
        final ArrayList<DepartDailyPlan> reqData = data;
        final AtomicBoolean reqRunning = taskRunning;
        serviceInvokers.invoke(false, this, "findDailyPlanItemsDayCount", params, null, new SuccessCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    boolean success = ret.getBoolean("success");
                    // A result is applied only if it succeeded, carries messages, and still
                    // belongs to the current list.
                    if (success && ret.has("messages") && reqData == data) {
                        JSONArray arr = JsonHelper.getJSONArray(ret, "messages");
                        ArrayList<DepartDailyPlan> disData = JsonAnalysis.getHisPlan(PlanListActivity.this, arr);
                        data.addAll(disData);
                        // A page shorter than the limit means no older days remain. Example: 3
                        // days returned with preFetchSize 5 sets allFetched to true; exactly 5
                        // keeps paging on.
                        allFetched = arr.length() >= preFetchSize ? false : true;
                        isViewDisappear = true;
                        mAdapter.notifyDataSetChanged();
                        loadMorePg.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        if (allFetched) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_allfetched), Toast.LENGTH_LONG).show();
                            // Once all days are loaded, the footer is removed so the loading row
                            // no longer appears at the list end.
                            mListView.removeFooterView(loadMoreView);
                        }
                        // Each newly loaded day's plans are passed to PlanRemind.updateRemind.
                        for (DepartDailyPlan itme : disData) {
                            PlanRemind.updateRemind(itme.getDailyPlans(), PlanListActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Clears the captured flag even when parsing throws, so later scrolls can
                    // request again.
                    reqRunning.set(false);
                }
            }
        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable t) {
                // The flag is cleared before the stale check, so an outdated request still
                // releases its own flag.
                reqRunning.set(false);
                if (reqData != data) {
                    return;
                }
                isViewDisappear = true;
                loadMorePg.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.date_requestfail), Toast.LENGTH_SHORT).show();
                Log.d("Error", "Error", t);
            }
        });

    }

    /**
     * Renders one row per day. Each row is inflated fresh rather than reused, because addPlanView
     * appends children to the row's containers and a reused row would keep earlier entries.
     */
    class HisPlanAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<DepartDailyPlan> mData;
        private Activity activity;

        public HisPlanAdapter(Activity context, ArrayList<DepartDailyPlan> incidents) {
            this.mData = incidents;
            this.activity = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public DepartDailyPlan getItem(int arg0) {
            return mData.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewgroup) {
            // convertView is ignored, so no row built for one day is ever shown for another.
            View view = inflater.inflate(R.layout.activity_his_plan_item, viewgroup, false);
            TextView remark = (TextView) view.findViewById(R.id.remark);
            LinearLayout workLin = (LinearLayout) view.findViewById(R.id.work_lin);
            LinearLayout personalLin = (LinearLayout) view.findViewById(R.id.personal_lin);
            View personalBotLin = view.findViewById(R.id.personal_botline);
            TextView workTitle = (TextView) view.findViewById(R.id.work_plan);
            TextView personalTitle = (TextView) view.findViewById(R.id.personal_plan);

            LinearLayout linWork = (LinearLayout) view.findViewById(R.id.lin_work);
            LinearLayout linPersonal = (LinearLayout) view.findViewById(R.id.lin_personal);
            View linLine = view.findViewById(R.id.lin_line);
            LinearLayout root = (LinearLayout) view.findViewById(R.id.his_plan_root);
            try {
                // Plans that are null or have no id are dropped; the rest are split into work and
                // personal lists by isWork.
                final DepartDailyPlan item = (DepartDailyPlan) mData.get(position);
                remark.setText(DateUtil.dateToString(item.getCreateTime(), "yyyy年M月d日"));
                ArrayList<Plan> workPlan = new ArrayList<Plan>();
                ArrayList<Plan> personalPlan = new ArrayList<Plan>();
                for (Plan plan : item.getDailyPlans()) {
                    if (plan != null && plan.getId() != null) {
                        if (plan.isWork()) {
                            workPlan.add(plan);
                        } else {
                            personalPlan.add(plan);
                        }
                    }
                }
                // In personal-only mode a day without personal plans is hidden entirely rather
                // than shown empty.
                if (state == 2 && personalPlan.size() == 0) {
                    root.setVisibility(View.GONE);
                } else {
                    root.setVisibility(View.VISIBLE);
                    // Work section for modes 0 and 1. An empty list gets a title ending in "(无)"
                    // and a hidden container.
                    if (state == 0 || state == 1) {
                        linWork.setVisibility(View.VISIBLE);
                        linPersonal.setVisibility(View.GONE);
                        linLine.setVisibility(View.GONE);
                        if (workPlan.size() == 0) {
                            workTitle.setText(getResources().getString(R.string.work_plan) + "(无)");
                            workLin.setVisibility(View.GONE);
                            linLine.setVisibility(View.GONE);
                        } else {
                            workTitle.setText(getResources().getString(R.string.work_plan));
                            workLin.setVisibility(View.VISIBLE);
                            for (int i = 0; i < workPlan.size(); i++) {
                                if (!TextUtils.isEmpty(workPlan.get(i).getTitle())) {
                                    // Numbers follow list order, counting plans with blank titles
                                    // too, so a skipped plan leaves a gap; only the last plan in
                                    // the list gets no divider.
                                    addPlanView(workPlan.get(i), (i + 1) + "", workLin, i != (workPlan.size() - 1));
                                }
                            }

                        }
                    }
                    // Personal section for modes 0 and 2; in mode 0 it hides linWork, which the
                    // block below shows again.
                    if (state == 0 || state == 2) {
                        linWork.setVisibility(View.GONE);
                        linPersonal.setVisibility(View.VISIBLE);
                        linLine.setVisibility(View.GONE);
                        if (personalPlan.size() == 0) {
                            personalTitle.setText(getResources().getString(R.string.personal_plan) + "(无)");
                            personalLin.setVisibility(View.GONE);
                            personalBotLin.setVisibility(View.GONE);
                        } else {
                            personalTitle.setText(getResources().getString(R.string.personal_plan));
                            personalLin.setVisibility(View.VISIBLE);
                            personalBotLin.setVisibility(View.VISIBLE);
                            for (int i = 0; i < personalPlan.size(); i++) {
                                if (!TextUtils.isEmpty(personalPlan.get(i).getTitle())) {
                                    addPlanView(personalPlan.get(i), (i + 1) + "", personalLin, i != (personalPlan.size() - 1));
                                }
                            }

                        }
                    }
                    // Mode 0 runs both blocks above, so both sections are made visible here again
                    // at the end.
                    if (state == 0) {
                        linWork.setVisibility(View.VISIBLE);
                        linPersonal.setVisibility(View.VISIBLE);
                        // The line between the sections appears only when there is a work section
                        // above it.
                        if (workPlan.size() == 0) {
                            linLine.setVisibility(View.GONE);
                        } else {
                            linLine.setVisibility(View.VISIBLE);
                        }
                    }
                    // The shared comment view is filled from the day's comments; the separate
                    // comment button is shown and linked to the comment screen only when at least
                    // one comment exists.
                    CommentService.newInstance(activity).setCommentView(activity, view, item.getDailyComments());
                    TextView comment = (TextView) view.findViewById(R.id.comment);
                    if (item.getDailyComments() == null || item.getDailyComments().size() == 0) {
                        comment.setVisibility(View.GONE);
                    } else {
                        comment.setVisibility(View.VISIBLE);
                        comment.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                try {
                                    item.createCommetntActivity(activity);
                                } catch (Exception e) {
                                    LogUtil.print(e);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return view;
        }

        /**
         * Inflates one plan line and appends it to the given container. key is the displayed
         * number, and b says whether a divider follows.
         */
        public void addPlanView(Plan plan, String key, LinearLayout linearLayout, boolean b) throws Exception {
            LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.day_plan_itemview, null);
            lin.setBackgroundResource(R.drawable.syrenia_press_bg);
            TextView index = (TextView) lin.findViewById(R.id.index);
            TextView coutent = (TextView) lin.findViewById(R.id.coutent);
            TextView state = (TextView) lin.findViewById(R.id.state);
            TextView remindTime = (TextView) lin.findViewById(R.id.remindtime);
            TextView createTime = (TextView) lin.findViewById(R.id.createTime);
            index.setText(key + ".");
            coutent.setText(plan.getTitle());
            StringBuffer bufferSatate = new StringBuffer();
            // A plan in any state other than NORMAL hides its reminder time; a NORMAL plan shows a
            // bell and its reminder time as HH:mm only when a remind date is set.
            if (plan.getPlanState() != PlanState.NORMAL) {
                remindTime.setVisibility(View.GONE);
                bufferSatate.append(plan.getPlanStateName());

            } else if (plan.getRemindDate() != null) {
                remindTime.setVisibility(View.VISIBLE);
                remindTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bell_min), null, null, null);
                remindTime.setText("  " + DateUtil.dateToString(plan.getRemindDate(), "HH:mm"));
            }
            // The state text combines creation time and state name; without a creation date it
            // becomes a single space. The separate createTime view is hidden in both cases.
            if (plan.getCreateDate() != null) {
                state.setText(DateUtil.dateToString(plan.getCreateDate(), "M/dd HH:mm") + "，" + plan.getPlanStateName());
                createTime.setVisibility(View.GONE);
            } else {

                state.setText(" ");
                createTime.setVisibility(View.GONE);
            }
            // The last plan of a section drops its bottom line, so the section does not end with a
            // stray divider.
            if (!b) {
                lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
            }
            linearLayout.addView(lin);
        }

    }

}

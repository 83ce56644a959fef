/*
 * Shows a swipeable ViewPager of fifteen consecutive days, from seven days before today to seven
 * days after, opening on today and keeping the top title on the selected day. Each page, when the
 * pager instantiates it, asks the server for that day's plan items and comments, keeps the work
 * plans, and builds rows, a comment link and create buttons into the page. Tapping a row of an
 * open plan offers finish, cancel and update actions that either call the server or start another
 * activity with request code 10. A successful server action in handPlan, or a RESULT_OK return in
 * onActivityResult, calls the adapter's notifyDataSetChanged, which through getItemPosition makes
 * the pager rebuild its pages and so fetch them again.
 */
package com.eltetec.functions.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.client.UserInfo;
import com.eltetec.entity.PlanRemind;
import com.eltetec.functions.crm.crmfollowup.WorkPlanFollowAddActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.ChatLongClickDialog;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.DropItem;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends BaseActivity {
    private ViewPager pager;                                    //左右滑动的ViewPager
    private PlanAdapter planAdapter;                        // pager的adapter
    /**
     * Filled once by initDate with 2 * DAYS + 1 dates and shared with the adapter as its own list,
     * so an index into it is a page position everywhere in this class.
     */
    private ArrayList<Date> listDate;                       // 显示的时间的
    /**
     * Half the window in days: pages 0 to DAYS - 1 are past days, page DAYS is today, and pages
     * DAYS + 1 to 2 * DAYS are future days.
     */
    public static final int DAYS = 7;
    /**
     * Index of the shown page; initDate sets it to the middle page and onPageSelected keeps it
     * current afterwards.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while building the views is only printed, so the activity stays open with
        // whatever was set up before the exception.
        try {
            setContentView(R.layout.activity_plan);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() throws Exception {
        //标题栏
        ImageView backImg = ((ImageView) findViewById(R.id.syrenia_topview_backimg));
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.all_txt));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full plan list screen; it is started without a request code, so its
                // return does not refresh these pages.
                startActivity(new Intent(PlanActivity.this, PlanListActivity.class));
            }
        });

        // The list must exist before initDate fills it and before the adapter is built over it,
        // because the adapter keeps a reference to this same list.
        listDate = new ArrayList<>();
        initDate();             // 显示的十五天
        pager = (ViewPager) findViewById(R.id.pager);
        planAdapter = new PlanAdapter(this, listDate);
        pager.setAdapter(planAdapter);
        // currentPage already holds the middle index from initDate, so the pager opens on today;
        // this runs before the listener below is attached, which is why initDate sets the first
        // title itself.
        pager.setCurrentItem(currentPage);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The title then shows the selected page's date through
                    // DateUtil.getTimeAndWeek with the pattern M月d; any exception from it is only
                    // printed.
                    currentPage = position;
                    ((TextView) findViewById(R.id.syrenia_topview_title)).setText(DateUtil.getTimeAndWeek(listDate.get(position).getTime(), "M月d"));
                    // Pages 0 and 14 are the first and last of the fifteen days, where a toast
                    // marks the end of the range; 14 equals 2 * DAYS only while DAYS is 7.
                    if (currentPage == 0) {
                        ToastUtil.showToast(PlanActivity.this, 0,getResources().getString(R.string.plan_star));
                    } else if (currentPage == 14) {
                        ToastUtil.showToast(PlanActivity.this, 0, getResources().getString(R.string.plan_end));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * 初始化显示日期   一共是15天的日期   title显示选择的中间的那一天
     *
     * @throws Exception
     */
    private void initDate() throws Exception {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Goes DAYS + 1 days back because the loop adds a day before storing each date: with DAYS
        // = 7 the calendar starts at now minus 8, the first stored date is now minus 7 and the
        // last, index 14, is now plus 7.
        calendar.add(Calendar.DATE, -(DAYS + 1));

        // Runs 2 * DAYS + 1 times, indexes 0 to 14. Each entry keeps the current time of day, not
        // midnight; code that needs a day boundary formats the date as yyyy-MM-dd.
        for (int index = 0; index <= (DAYS + DAYS); index++) {
            calendar.add(Calendar.DATE, 1);
            listDate.add(calendar.getTime());
        }
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(DateUtil.getTimeAndWeek(listDate.get(listDate.size() / 2).getTime(), "M月d"));
        // size / 2 gives 15 / 2 = 7, the index of today, which is the same entry whose date was
        // just put in the title.
        currentPage = listDate.size() / 2;
    }



    /**
     * Page adapter whose pages are inflated views for the dates in list; every page loads its own
     * data from the server each time it is instantiated, and nothing is kept between
     * instantiations.
     */
    private class PlanAdapter extends PagerAdapter {
        //数据源
        private int mChildCount = 0;
        private ArrayList<Date> list;
        private LayoutInflater inflater;
        /**
         * The hosting activity, used for Invoke calls, toasts, inflating and starting screens;
         * PlanActivity passes itself.
         */
        private Activity activity;

        private PlanAdapter(Activity activity, ArrayList<Date> list) {
            this.list = list;
            this.inflater = (PlanActivity.this).getLayoutInflater();
            this.activity = activity;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key, so the object handed back
            // here is the view to remove.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with attachToRoot false so it can be added explicitly below and returned as
            // the page key.
            View childView = inflater.inflate(R.layout.plan_item_listview, view, false);
            assert childView != null;
            // Starts the asynchronous load for this page; its rows are added later in the success
            // callback, after the view is already in the pager.
            laodData(position, childView);
            view.addView(childView, 0);
            return childView;
        }

        //删除日程
        private void removePlan(final Plan plan) {
            try {
                // Only plans with a server id that are still NORMAL can be deleted; any other plan
                // returns without a dialog. The delete command goes through handPlan after
                // confirmation, so it is sent only for work plans.
                if (plan.getId() != null && plan.getPlanState() == PlanState.NORMAL) {
                    final CustomDialog dialog = new CustomDialog(PlanActivity.this, R.layout.dialog_view, R.style.Transparent);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle("删除提示");
                    dialog.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(plan.getTitle()));
                    dialog.setCancelable(false);
                    dialog.showD();
                    dialog.getBtnSure().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            handPlan(plan, CmdUrl.deleteDailyPlanItem);
                        }
                    });
                    dialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //完成和取消日程
        private void handPlan(final Plan plan, CmdUrl cmdService) {

            // Only work plans reach the server; for any other plan the method returns without a
            // request or a toast.
            if (plan.isWork()) {
                JSONObject parms = new JSONObject();
                JsonUtil.setString(parms, "id", String.valueOf(plan.getId()));
                // A type 1 plan finished through finishFollowupPlanItem also sends its title as
                // followupContent; every other combination sends only the id.
                if (plan.getPlanType() == 1&&cmdService==CmdUrl.finishFollowupPlanItem) {
                    JsonUtil.setString(parms, "followupContent", plan.getTitle());
                }
                Invoke invoke = new Invoke(activity);
                invoke.getEntCommandCall().jsonInvoke(cmdService, parms, new SuccessCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            // The reply's success flag decides the toast; a reply without a
                            // boolean success field throws JSONException and shows nothing.
                            if (ret.getBoolean("success")) {
                                Toast.makeText(activity, getResources().getString(R.string.add_customer_success), Toast.LENGTH_SHORT).show();
                                // Goes through the overridden notifyDataSetChanged, so the live
                                // pages are rebuilt and fetched again, showing the plan's new
                                // state.
                                notifyDataSetChanged();
                                //完成和取消日程提醒
                                if (CmdUrl.finishDailyPlanItem == cmdService || CmdUrl.cancelDailyPlanItem == cmdService) {
                                    // Only finish and cancel of daily items call removeRemind for
                                    // this id here; delete and follow-up finish do not.
                                    PlanRemind.removeRemind(activity, plan.getId());
                                }
                            } else {
                                Toast.makeText(activity, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(activity, getResources().getString(R.string.toast_hand_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        //完成  取消  修改 点击事件
        private void setlistViewItemClick(final Plan plan) {
            try {
                // Same gate as removePlan: rows of plans with no id or not in the NORMAL state
                // open no dialog when tapped.
                if (plan.getId() != null && plan.getPlanState() == PlanState.NORMAL) {
                    final ChatLongClickDialog dialogView = new ChatLongClickDialog(activity, R.style.Transparent);
                    dialogView.setCanceledOnTouchOutside(true);
                    dialogView.setTitle("处理事项");
                    dialogView.showD();
                    dialogView.lin1Click(activity.getResources().getString(R.string.finish), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogView != null && dialogView.isShowing()) {
                                dialogView.dismiss();
                            }
                            // Type 0 is finished as a daily item. Other types branch on isWork: a
                            // work plan first fetches its related contacts and opens the follow-up
                            // screen instead of being finished directly.
                            if (plan.getPlanType() == 0) {
                                handPlan(plan, CmdUrl.finishDailyPlanItem);
                            } else {
                                if (plan.isWork()) {
                                    getContactList(plan);
                                } else {
                                    handPlan(plan, CmdUrl.finishFollowupPlanItem);
                                }

                            }
                        }
                    });
                    dialogView.lin2Click(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogView != null && dialogView.isShowing()) {
                                dialogView.dismiss();
                            }
                            // Cancel sends the daily-item cancel command whatever the plan type.
                            handPlan(plan, CmdUrl.cancelDailyPlanItem);
                        }
                    });
                    dialogView.lin3Click(activity.getResources().getString(R.string.updated), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialogView != null && dialogView.isShowing()) {
                                dialogView.dismiss();
                            }
                            Intent intent = new Intent(activity, UpdatePlanActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Plan", plan);
                            intent.putExtras(bundle);
                            // Request code 10 makes onActivityResult reload the pages when the
                            // update screen returns RESULT_OK.
                            activity.startActivityForResult(intent, 10);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //获取关联的联系人
        private void getContactList(final Plan plan) {
            JSONObject jsonObject = new JSONObject();
            // The lookup is keyed only by the plan's contactId.
            JsonUtil.setString(jsonObject, "contactId", plan.getContactId());
            Invoke invoke = new Invoke(activity);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.findCustomerContactByContactId, jsonObject, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject ret) {
                    try {
                        boolean success = ret.getBoolean("success");
                        // A reply with success false, or without a messages array, is handled like
                        // a failed call with a load-failure toast.
                        if (success && ret.has("messages")) {
                            JSONArray jsonArray = ret.getJSONArray("messages");
                            ArrayList<DropItem> contactList = new ArrayList<DropItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject contactJson = jsonArray.getJSONObject(i);
                                DropItem dropItem = new DropItem();
                                // Contacts whose id is JSON null are dropped, so every item passed
                                // on has a key; two messages, one with id 5 and one with a null
                                // id, yield a single DropItem with key 5.
                                dropItem.key = contactJson.isNull("id") ? null : Long.valueOf(contactJson.getLong("id"));
                                dropItem.value = contactJson.getString("name");
                                if (dropItem.key != null) {
                                    contactList.add(dropItem);
                                }
                            }
                            Intent intent = new Intent(activity, WorkPlanFollowAddActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("contactList", contactList);
                            intent.putExtras(bundle);
                            intent.putExtra("Plan", plan);
                            // Called on the enclosing PlanActivity; request code 10 reloads the
                            // pages when the follow-up screen returns RESULT_OK.
                            startActivityForResult(intent, 10);
                        } else {
                            ToastUtil.showToast(activity, 0, getResources().getString(R.string.toast_load_fail));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    ToastUtil.showToast(activity, 0, getResources().getString(R.string.toast_load_fail));
                }
            });
        }

        //加载平时的日程
        private void laodData(final int pagePosition, View childView) {
            final TextView textView = (TextView) childView.findViewById(R.id.without_data);
            final ProgressBar progressBar = (ProgressBar) childView.findViewById(R.id.progress);
            final LinearLayout linSorrView = (LinearLayout) childView.findViewById(R.id.lin_sorr);
            // The spinner shows for every load and is hidden in both callbacks, in the finally
            // block on success so a parsing error still hides it.
            progressBar.setVisibility(View.VISIBLE);
            JSONObject parms = new JSONObject();
            // The server is asked by calendar day only; the time of day kept in the stored date is
            // dropped by the yyyy-MM-dd format.
            JsonUtil.setString(parms, "date", DateUtil.dateToString(list.get(pagePosition), "yyyy-MM-dd"));
            Invoke invoke = new Invoke(activity, null);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.findDailyPlanItemsWithComments, parms, new SuccessCallback<JSONObject>() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        DayPlan dailyPlan = JsonUtil.getDailyPlan(result);
                        ArrayList<Comment> comments = JsonUtil.getDailyPlanComments(result);
                        // The fetched plans go to PlanRemind.updateRemind before the views are
                        // built; an exception from either is only printed and leaves the page
                        // without rows.
                        PlanRemind.updateRemind(dailyPlan.getPlans(), activity);
                        addSorrView(linSorrView, dailyPlan, pagePosition, comments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }, new FailureCallback() {
                @Override
                public void onFailure(Throwable e) {
                    Log.d("PlanActivity", String.valueOf(e.getMessage()));
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // The failure text is set only when the IM connection reports it is not
                    // connected; other failures leave the page empty apart from the hidden
                    // spinner.
                    if (!application.getImService().getConnection().isConnected()) {
                        textView.setText("没有连接到服务器");
                    }
                }
            });
        }

        /**
         * 加载日程
         *
         * @param rootView
         * @param dailyPlan
         * @param pagePosition
         */
        public void addSorrView(LinearLayout rootView, DayPlan dailyPlan, final int pagePosition, final ArrayList<Comment> comments) throws Exception {
            // Without a company account nothing is added, so the page stays empty even when plans
            // were fetched.
            if (application.getUserPreference().getUserInfo().isEnableCompanyAccount()) {
                View planView;
                // Only plans marked as work are shown; the list is final because the comment click
                // handler below captures it.
                final ArrayList<Plan> workPlanList = new ArrayList<Plan>();
                for (Plan item : dailyPlan.getPlans()) {
                    if (item.isWork()) {
                        workPlanList.add(item);
                    }
                }
                // With no work plans the page shows only the create layout, with its hint text
                // left visible.
                if (workPlanList.size() == 0) {
                    planView = activity.getLayoutInflater().inflate(R.layout.activity_plan_daily_plan, null);
                    Button create = (Button) planView.findViewById(R.id.add_plan);
                    setCreatePlanView(pagePosition, true, create);
                    rootView.addView(planView);
                } else {
                    planView = activity.getLayoutInflater().inflate(R.layout.day_plan_view, null);
                    // The addWork_rl row is hidden; the standalone create layout is added
                    // separately below the plan list.
                    planView.findViewById(R.id.addWork_rl).setVisibility(View.GONE);
                    ((TextView) planView.findViewById(R.id.name)).setText(getResources().getString(R.string.work_plan));
                    Button addWork = (Button) planView.findViewById(R.id.addWork);
                    setCreatePlanView(pagePosition, true, addWork);
                    LinearLayout itemView = (LinearLayout) planView.findViewById(R.id.lin);
                    // Numbers follow positions in workPlanList, so titles A, empty, C give rows
                    // labeled 1 and 3; the divider is hidden only for the entry at the last index.
                    for (int i = 0; i < workPlanList.size(); i++) {
                        if (!TextUtils.isEmpty(workPlanList.get(i).getTitle())) {
                            addPlanView(workPlanList.get(i), String.valueOf(i + 1), itemView, i != workPlanList.size() - 1);
                        }
                    }
                    CommentService.newInstance(activity).setCommentView(activity, planView, comments);
                    final TextView comment = (TextView) planView.findViewById(R.id.comment);
                    // The comment link is shown and made clickable only when the day has at least
                    // one comment.
                    if (comments == null || comments.size() == 0) {
                        comment.setVisibility(View.GONE);
                    } else {
                        comment.setVisibility(View.VISIBLE);
                        comment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    UserInfo userInfo = application.getUserPreference().getUserInfo();
                                    // Builds a DepartDailyPlan from this page's date, the
                                    // signed-in user's company id and name, this day's work plans
                                    // and its comments, with the department left blank, and opens
                                    // comments through it; any exception is swallowed.
                                    DepartDailyPlan item = new DepartDailyPlan();
                                    item.setCreateTime(list.get(pagePosition));
                                    item.setDepartment("");
                                    item.setCreateUsetId(userInfo.getCompanyUserId());
                                    item.setCreateUserName(userInfo.getCompanyUserName());
                                    item.setUserGlobalId(userInfo.getCompanyAccountId());
                                    item.setDailyPlans(workPlanList);
                                    item.setDailyComments(comments);
                                    item.createCommetntActivity(activity);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    rootView.addView(planView);
                    // A second create layout goes under the plan list, its hint text hidden
                    // because plans already exist.
                    planView = activity.getLayoutInflater().inflate(R.layout.activity_plan_daily_plan, null);
                    planView.findViewById(R.id.txt_toast).setVisibility(View.GONE);
                    Button create = (Button) planView.findViewById(R.id.add_plan);
                    setCreatePlanView(pagePosition, true, create);
                    rootView.addView(planView);
                }
            }
        }

        /**
         * 添加日程item的view
         *
         * @param plan
         * @param key
         * @param linearLayout
         * @throws Exception
         */
        public void addPlanView(final Plan plan, String key, LinearLayout linearLayout, boolean showLine) throws Exception {
            LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.day_plan_itemview, null);
            TextView index = (TextView) lin.findViewById(R.id.index);
            TextView coutent = (TextView) lin.findViewById(R.id.coutent);
            TextView state = (TextView) lin.findViewById(R.id.state);
            TextView remindTime = (TextView) lin.findViewById(R.id.remindtime);
            TextView createTime = (TextView) lin.findViewById(R.id.createTime);
            // Rows are labeled with the number and a trailing space-dot, such as 3 followed by "
            // .".
            index.setText(key + " .");
            coutent.setText(plan.getTitle());
            StringBuffer bufferSatate = new StringBuffer();
            // A plan no longer NORMAL hides the reminder time and keeps its state name for the
            // status; a NORMAL plan with a reminder date shows a bell icon and the time as HH:mm.
            if (plan.getPlanState() != PlanState.NORMAL) {
                remindTime.setVisibility(View.GONE);
                bufferSatate.append(plan.getPlanStateName());
            } else if (plan.getRemindDate() != null) {
                remindTime.setCompoundDrawablesWithIntrinsicBounds(PlanActivity.this.getResources().getDrawable(R.drawable.bell_min), null, null, null);
                remindTime.setText("  " + DateUtil.dateToString(plan.getRemindDate(), "HH:mm"));
            }
            // With a create date the status is that date as M/dd HH:mm, a full-width comma and the
            // state name; without it the status is the state name for non-NORMAL plans and empty
            // for NORMAL ones. createTime is hidden in both cases.
            if (plan.getCreateDate() != null) {
                state.setText(DateUtil.dateToString(plan.getCreateDate(), "M/dd HH:mm") + "，" + plan.getPlanStateName());
                createTime.setVisibility(View.GONE);
            } else {
                state.setText(bufferSatate.toString());
                createTime.setVisibility(View.GONE);
            }

            // Every row is clickable; setlistViewItemClick decides whether a dialog actually
            // appears.
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setlistViewItemClick(plan);
                }
            });
            if (!showLine) {
                lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
            }
            linearLayout.addView(lin);
        }

        private void setCreatePlanView(final int position, final boolean work, Button create) throws Exception {
            // Creation is offered only from today on: with DAYS = 7, pages 7 to 14 show the button
            // and pages 0 to 6 hide it.
            if (position >= DAYS) {
                create.setVisibility(View.VISIBLE);
                create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CreatePlanActivity.class);
                        // The date round-trips through yyyy-MM-dd to drop the time of day, so a
                        // page date held at 14:35 is sent as the milliseconds of 00:00 on that
                        // day.
                        intent.putExtra("date", DateUtil.stringToDate(DateUtil.dateToString(listDate.get(position), "yyyy-MM-dd"), "yyyy-MM-dd").getTime());
                        intent.putExtra("work_plan", work);
                        intent.putExtra("create_plan_title", DateUtil.getTimeAndWeek(listDate.get(position).getTime(), "MM月dd"));
                        startActivityForResult(intent, 10);
                    }
                });
            } else {
                create.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity with the key returned from instantiateItem, which is the page
            // view itself.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null and restoreState ignores its input, so the adapter keeps no state
            // across a save and restore.
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets how many following getItemPosition calls must report a change; it has to be set
            // before super triggers those calls.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // While the counter is positive, each call returns POSITION_NONE, so the pager
            // destroys that page and instantiates it again, rerunning laodData; afterwards the
            // PagerAdapter default applies. If the pager holds three pages, one refresh lowers the
            // counter from 15 to 12.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super.onActivityResult is likewise called only
        // for them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 101 reloads the pages only when the returned comment exists and has a
                // non-empty reference id.
                case 101:
                    if (data.hasExtra("comment")) {
                        Comment comment = (Comment) data.getSerializableExtra("comment");
                        if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                            planAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Code 10 is used by the create, update and follow-up screens started from the
                // adapter; any OK return from them reloads the pages.
                case 10:
                     planAdapter.notifyDataSetChanged();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

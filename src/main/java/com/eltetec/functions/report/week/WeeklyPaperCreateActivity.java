/*
 * Builds a three-page weekly work screen where pages 0, 1 and 2 hold last week, this week and next
 * week, each as a pair of the week's Monday and Sunday built once in initDate. The title bar
 * follows the selected page through weekInedx and setTiTle. The inner adapter inflates each page
 * and asks the server for that week's data; the reply appends, in order, the plan and report rows,
 * a summary footer and a submit area to the page. Item clicks and long presses send finish or
 * delete requests, and the add and submit buttons open other screens for a result. A successful
 * request or a returned RESULT_OK calls notifyDataSetChanged, which makes the pager rebuild its
 * pages and so refetch them.
 */
package com.eltetec.functions.report.week;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.CommentService;
import com.bradatro.oa.util.WeekOfYear;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * Description:
 * 周报起始Activity(包括上周、本周和下周的数据的加载)
 */
public class WeeklyPaperCreateActivity extends BaseActivity {

    /**
     * Three-page pager; the page it shows is mirrored in weekInedx by the change listener set up
     * in initView.
     */
    private ViewPager pager;
    /**
     * One entry per page in page order (last, this, next week), each a two-element list of that
     * week's Monday and Sunday. The title, the adapter's page count and the dates put into
     * child-screen intents all read this shared list.
     */
    private ArrayList<ArrayList<Date>> listDate;
    /**
     * Page on screen, 0 to 2, used to index listDate. It starts at 1 to match setCurrentItem(1)
     * and changes only in onPageSelected. The add-button intents read it for their start date, not
     * the page position their listener was built with.
     */
    private int weekInedx = 1;//默认为本周
    /**
     * Kept as a field so server callbacks and onActivityResult can force every page to reload.
     */
    private WeeklyPaperPagerAdapter weeklyPaperPagerAdapter;
    private EditInputDialog dialogView;


    /**
     * Any exception from layout or view setup is only printed, so the activity stays open with
     * whatever part was already built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_weekly_paper_create);
            initView();
            initDialogView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化输入Dialog
     */
    public void initDialogView() {
        // Built once here with outside-touch dismissal enabled; no other code here shows it.
        dialogView = new EditInputDialog(WeeklyPaperCreateActivity.this, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
    }

    /**
     * 初始化View
     *
     * @throws Exception
     */
    private void initView() throws Exception {
        ((ImageView) this.findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back arrow only closes this screen; nothing is returned to the caller.
                WeeklyPaperCreateActivity.this.finish();
            }
        });
        ((TextView) this.findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.history_weekly_paper));
        ((TextView) this.findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeeklyPaperCreateActivity.this.startActivity(new Intent(WeeklyPaperCreateActivity.this, HisWeeklyWorkActivity.class));
            }
        });

        // listDate must exist and be filled before the adapter is built, because getCount returns
        // its size and setTiTle reads the entry at weekInedx.
        listDate = new ArrayList<ArrayList<Date>>();
        initDate();
        pager = (ViewPager) this.findViewById(R.id.pager);
        weeklyPaperPagerAdapter = new WeeklyPaperPagerAdapter(WeeklyPaperCreateActivity.this, listDate);
        pager.setAdapter(weeklyPaperPagerAdapter);
        // Opens on this week. The listener is attached only after this call, so the first title
        // comes from initDate and not from onPageSelected.
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int pagerPosition) {
                try {
                    // Page position and listDate index agree (0, 1, 2), so the new position can be
                    // stored directly and used to rebuild the title.
                    weekInedx = pagerPosition;
                    setTiTle();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }


    /**
     * The offsets -1, 0 and 1 are added in that order so that list indices 0, 1 and 2 match the
     * pager positions. setTiTle works here because weekInedx is still 1 and setContentView has
     * already run.
     */
    private void initDate() throws Exception {

        listDate.add(getWeek(-1));
        listDate.add(getWeek(0));
        listDate.add(getWeek(1));
        setTiTle();
    }

    /**
     * 设置标题上显示的日期
     */
    private void setTiTle() throws Exception {
        // Label prefix chosen by page: 0 is last week, 1 this week, 2 next week.
        String week = "";
        switch (weekInedx) {
            case 0:
                week = "上周 ";
                break;
            case 1:
                week = "本周 ";
                break;
            case 2:
                week = "下周 ";
                break;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(week);
        // The title joins the label, Monday and Sunday with "~". In "M.dd" the month has no
        // padding and the day has two digits, so month 3, day 9 prints as "3.09".
        String start = DateUtil.dateToString(listDate.get(weekInedx).get(0), "M.dd");
        sb.append(start);
        sb.append("~");
        String last = DateUtil.dateToString(listDate.get(weekInedx).get(1), "M.dd");
        sb.append(last);
        ((TextView) this.findViewById(R.id.syrenia_topview_title)).setText(sb.toString());
    }


    /**
     * Returns [Monday, Sunday] of the week that lies `week` weeks from today. Both Dates keep the
     * current time of day, because the calendar is only moved by whole days and never truncated.
     */
    public static ArrayList<Date> getWeek(int week) throws Exception {
        ArrayList<Date> listDate = new ArrayList<Date>();
        Date date = new Date();
        // Date.getDay gives 0 for Sunday through 6 for Saturday. Sunday is mapped to 7 so that it
        // belongs to the week that began the previous Monday.
        int currentWeek = date.getDay();
        if (currentWeek == 0) {
            currentWeek = 7;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        //减1是因为一周从周一开始算起
        calendar.add(Calendar.DATE, (currentWeek - 1) * -1 + week * 7);//正数是下周，负数是上周
        listDate.add(calendar.getTime());
        // Six days after Monday is Sunday, the second element of the pair.
        calendar.add(Calendar.DATE, 6);
        listDate.add(calendar.getTime());
        return listDate;
    }

    /**
     * Reacts only to RESULT_OK. Request 1001 comes from the add-item screen and 1002 from the
     * submit screen, and both reload all pages. Request 101 reloads only when the returned
     * "comment" extra has a non-empty ref id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    weeklyPaperPagerAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    weeklyPaperPagerAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    if (intent.hasExtra("comment")) {
                        Comment comment = (Comment) intent.getSerializableExtra("comment");
                        if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                            weeklyPaperPagerAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Supplies one page per listDate entry, so getCount is 3. Each page is inflated fresh and
     * filled asynchronously from the server.
     */
    private class WeeklyPaperPagerAdapter extends PagerAdapter {
        /**
         * Number of getItemPosition calls still owed POSITION_NONE after the last
         * notifyDataSetChanged.
         */
        private int mChildCount = 0;
        private ArrayList<ArrayList<Date>> list;
        private LayoutInflater inflater;
        private Activity activity;

        /**
         * Holds the activity's own listDate, not a copy, so both sides see the same week dates.
         */
        private WeeklyPaperPagerAdapter(Activity activity, ArrayList<ArrayList<Date>> list) {
            this.list = list;
            inflater = getLayoutInflater();
            this.activity = activity;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the page view itself, so identity is
            // plain equality.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int pagerPosition) {
            // Inflated without attaching so it can be added explicitly below. The view is returned
            // as the key that isViewFromObject compares against.
            final View childView = inflater.inflate(R.layout.wekkly_paper_item_listview, view, false);
            assert childView != null;
            // Starts the asynchronous fetch before the page is attached. The page appears at once
            // with its progress bar and fills in when the server replies.
            laodData(pagerPosition, childView);
            view.addView(childView, 0);
            return childView;
        }

        /**
         * No page state is kept. After recreation, pages rebuild from the server through
         * instantiateItem.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the current page count; each of the next that many getItemPosition calls
            // answers POSITION_NONE.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Answering POSITION_NONE makes ViewPager destroy and re-instantiate that page, so it
            // refetches through laodData. Example: with 3 pages, up to three calls answer
            // POSITION_NONE, and later calls fall back to the default unchanged answer until the
            // next notifyDataSetChanged.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * 设置长按事件
         *
         * @param weeklyPaper
         * @param position
         * @param weeklyItemPaper
         */
        private void setlistViewLong(final WeeklyPaper weeklyPaper, final int position, final WeeklyItemPaper weeklyItemPaper) {
            // A submitted paper offers no delete at all. On page 0 only non-plan items can be
            // deleted. On page 1 any item can be deleted on a Monday, otherwise only non-plan
            // items. On page 2 the condition is always true, so every item can be deleted.
            try {
                if (!weeklyPaper.getSubmit()) {
                    if (position == 0 ? weeklyItemPaper.getType() != PersonWeekItemType.Plan
                            : (position != 1 || isMonday() || weeklyItemPaper.getType() != PersonWeekItemType.Plan)) {
                        final CustomDialog dialog = new CustomDialog(WeeklyPaperCreateActivity.this, R.layout.dialog_view, R.style.Transparent);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setTitle("删除提示");
                        // The prompt names the item's subject so the user sees which entry will
                        // go.
                        dialog.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(weeklyItemPaper.getSubject()));
                        dialog.setCancelable(false);
                        dialog.showD();
                        dialog.getBtnSure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    // The dialog is closed before the request is sent; the result
                                    // arrives later as a toast and a page reload.
                                    dialog.dismiss();
                                }
                                deleteDailyPaper(weeklyItemPaper);//删除
                            }
                        });
                        dialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 设置点击事件
         *
         * @param weeklyPaper
         * @param position
         * @param weeklyItemPaper
         */
        private void setlistViewItemClick(final WeeklyPaper weeklyPaper, final int position, final WeeklyItemPaper weeklyItemPaper) {
            try {

                if (!weeklyPaper.getSubmit()) {
                    // Only plan items on pages 0 and 1 of an unsubmitted paper open the finish
                    // dialog. Report items and every item on page 2 ignore a plain click.
                    if ((position == 0 && weeklyItemPaper.getType() == PersonWeekItemType.Plan) || (position == 1 && weeklyItemPaper.getType() == PersonWeekItemType.Plan)) {
                        // The dialog starts from the item's current finish flag.
                        final WeeklyFinishDialog weeklyFinishDialog = new WeeklyFinishDialog(WeeklyPaperCreateActivity.this, R.style.Transparent, weeklyItemPaper.getFinish());
                        weeklyFinishDialog.setCanceledOnTouchOutside(true);
                        weeklyFinishDialog.setTitle("修改周事项");
                        weeklyFinishDialog.showD();

                        weeklyFinishDialog.getBtnSure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The choice is read before dismissing so it is captured while the
                                // dialog is still live.
                                String check = String.valueOf(weeklyFinishDialog.isCheck());
                                if (weeklyFinishDialog != null && weeklyFinishDialog.isShowing()) {
                                    weeklyFinishDialog.dismiss();
                                }
                                // Both sides are compared as "true"/"false" strings. Only a
                                // changed flag is sent, so confirming the unchanged state makes no
                                // request.
                                if (!check.equals(String.valueOf(weeklyItemPaper.getFinish()))) {
                                    JSONObject parms = new JSONObject();
                                    JsonUtil.setLong(parms, "id", weeklyItemPaper.getId());//id
                                    JsonUtil.setString(parms, "finished", check);//完成状态
                                    Invoke invoke = new Invoke(activity);
                                    // Sends the item id and the new finished flag. Only a reply
                                    // whose "success" is true reloads all pages and shows the
                                    // update-success toast.
                                    invoke.getEntCommandCall().jsonInvoke(CmdUrl.setWeekItemFinished, parms, new SuccessCallback<JSONObject>() {
                                                @Override
                                                public void onResult(JSONObject ret) {
                                                    try {
                                                        // A missing "success" key counts as failure; a reply
                                                        // that cannot be read falls into the catch below.
                                                        if (ret.has("success") && ret.getBoolean("success")) {
                                                            weeklyPaperPagerAdapter.notifyDataSetChanged();
                                                            ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_update));
                                                        } else {
                                                            ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_update));
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                                                    }
                                                }
                                            },
                                            new FailureCallback() {
                                                @Override
                                                public void onFailure(Throwable ex) {
                                                    ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                                                }
                                            }
                                    );
                                }
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 设置View的数据
         *
         * @param pagerPosition 页面位置(0上周,1本周,2下周)
         * @param childView
         */
        private void laodData(final int pagerPosition, final View childView) {
            // Views of the freshly inflated page; the callbacks below fill or update them once the
            // reply arrives.
            final TextView textView = (TextView) childView.findViewById(R.id.without_data);
            final ProgressBar progressBar = (ProgressBar) childView.findViewById(R.id.progress);
            final LinearLayout linSorrView = (LinearLayout) childView.findViewById(R.id.lin_sorr);

            progressBar.setVisibility(View.VISIBLE);
            JSONObject parms = new JSONObject();
            // The server is asked for the week that starts at this page's Monday, sent as
            // yyyy-MM-dd.
            JsonUtil.setString(parms, "date", DateUtil.dateToString(list.get(pagerPosition).get(0), "yyyy-MM-dd"));
            Invoke invoke = new Invoke(activity, null);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.getWeekData, parms, new SuccessCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject result) {
                            try {
                                // The three blocks are appended in this order, so they stack top
                                // to bottom as items, summary, submit. An exception in one step
                                // skips the later steps, but the finally block still hides the
                                // spinner.
                                WeeklyPaper weeklyPaper = JsonUtil.getWeeklyPaper(result);
                                addSorrView(linSorrView, weeklyPaper, pagerPosition);
                                addSummaryView(linSorrView, weeklyPaper);
                                addCommitView(linSorrView, weeklyPaper, pagerPosition);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                        }
                    },
                    new FailureCallback() {
                        @Override
                        public void onFailure(Throwable ex) {
                            // The spinner is hidden on failure as on success.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The no-server text is set only when the IM service reports no
                            // connection; any other failure leaves the page empty.
                            if (!application.getImService().isConnected()) {
                                textView.setText("没有连接到服务器");
                            }
                        }
                    }
            );
        }


        /**
         * 添加总结数据
         *
         * @param linSorrView 存放items的层
         * @param weeklyPaper
         * @throws Exception
         */
        private void addSummaryView(LinearLayout linSorrView, WeeklyPaper weeklyPaper) throws Exception {
            // The footer is attached only when the paper has an id and is submitted. Otherwise it
            // is inflated but never added, so hiding ratingLin has no visible effect.
            View view = activity.getLayoutInflater().inflate(R.layout.weekly_work_footerview, null);
            LinearLayout ratingLin = (LinearLayout) view.findViewById(R.id.rat_lin);
            if (weeklyPaper.getId() != null && weeklyPaper.getSubmit()) {
                ratingLin.setVisibility(View.VISIBLE);
                ImRatingBar imRatingBar = (ImRatingBar) view.findViewById(R.id.imratingBar);
                imRatingBar.setProgress(weeklyPaper.getSelfScore(), 20);
                ((TextView) view.findViewById(R.id.content)).setText("本周总结:  " + weeklyPaper.getSummary());//总结说明

                TextView submitTime = (TextView) view.findViewById(R.id.submitTime);//提交时间
                // The submit time line appears only when a time exists and uses the "M月d日 HH:mm"
                // format.
                if (weeklyPaper.getSubmitTime() != null) {
                    submitTime.setVisibility(View.VISIBLE);
                    submitTime.setText("提交时间:  " + DateUtil.dateToString(weeklyPaper.getSubmitTime(), "M月d日 HH:mm"));
                } else {
                    submitTime.setVisibility(View.GONE);
                }
                linSorrView.addView(view);
            } else {
                ratingLin.setVisibility(View.GONE);
            }
        }

        /**
         * 添加报告与计划View
         */
        public void addSorrView(LinearLayout rootView, final WeeklyPaper weeklyPaper, final int pagerPosition) throws Exception {
            //添加计划
            ArrayList<WeeklyItemPaper> planList = new ArrayList<WeeklyItemPaper>();
            // Items are split by type so that plans are always listed before reports, whatever
            // order the server used.
            for (WeeklyItemPaper item : weeklyPaper.getItemPaperList()) {
                if (item.getType() == PersonWeekItemType.Plan) {
                    planList.add(item);//遍历出计划
                }
            }
            View view = activity.getLayoutInflater().inflate(R.layout.weekly_work_plan_view, null);
            // The title, the empty-state text and the add button are set before any rows are
            // appended.
            setCreatePlanView(weeklyPaper, pagerPosition, view);
            LinearLayout itemView = (LinearLayout) view.findViewById(R.id.lin);
            if (planList.size() > 0) {//添加计划
                for (int i = 0; i < planList.size(); i++) {
                    if (!TextUtils.isEmpty(planList.get(i).getSubject())) {
                        // Numbers come from the list index, so a plan with an empty subject is
                        // skipped but still uses up its number. With subjects "" and "A", only "2
                        // ." is shown. The last plan in the list hides its bottom line.
                        addPlanView(weeklyPaper, planList.get(i), String.valueOf(i + 1), itemView, pagerPosition, (i != (planList.size() - 1)));
                    }
                }
            }
            //本周、上周才有报告
            if (pagerPosition != 2) {
                //添加报告
                ArrayList<WeeklyItemPaper> reportList = new ArrayList<WeeklyItemPaper>();
                for (WeeklyItemPaper item : weeklyPaper.getItemPaperList()) {
                    if (item.getType() == PersonWeekItemType.Report) {
                        reportList.add(item);
                    }
                }
                if (reportList.size() > 0) {
                    for (int i = 0; i < reportList.size(); i++) {
                        if (!TextUtils.isEmpty(reportList.get(i).getSubject())) {
                            // Report numbering continues after every plan: with 2 plans and 3
                            // reports, the reports show 3, 4 and 5. The first report gets a top
                            // line only when plans precede it, which separates the two groups.
                            addReportView(weeklyPaper, reportList.get(i), String.valueOf(planList.size() + i + 1),
                                    itemView, pagerPosition, (planList.size() > 0 && i == 0), (i != (reportList.size() - 1)));
                        }
                    }
                }
            }
            // The block is attached before comment setup, which looks up views inside it.
            rootView.addView(view);

            //添加评论
            CommentService.newInstance(activity).setCommentView(activity, view, weeklyPaper.getDailyComments());
            TextView comment = (TextView) view.findViewById(R.id.comment);
            // The comment link appears only when the paper has at least one comment.
            if (weeklyPaper.getDailyComments() != null && weeklyPaper.getDailyComments().size() > 0) {
                comment.setVisibility(View.VISIBLE);
                comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            UserInfo userInfo = application.getUserPreference().getUserInfo();
                            // Builds a new WeeklyPaper with the fetched week, summary, items and
                            // comments, but with the creator id, name and account id taken from
                            // the logged-in user's preferences. It then opens the comment screen
                            // for it.
                            WeeklyPaper item = new WeeklyPaper();
                            item.setWeek(weeklyPaper.getWeek());
                            item.setSummary(weeklyPaper.getSummary());
                            item.setCreateUserId(userInfo.getCompanyUserId());
                            item.setCreateUserName(userInfo.getCompanyUserName());
                            item.setUserGlobalId(userInfo.getCompanyAccountId());
                            item.setItemPaperList(weeklyPaper.getItemPaperList());
                            item.setDailyComments(weeklyPaper.getDailyComments());
                            item.createCommetntActivity(activity);//评论界面
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                comment.setVisibility(View.GONE);
            }
        }

        /**
         * 添加计划任务条目
         *
         * @param weeklyPaper
         * @param weeklyItemPaper
         * @param key
         * @param linearLayout
         * @param pagerPosition
         * @param showLine        底部的长线是否需要显示
         */
        public void addPlanView(final WeeklyPaper weeklyPaper, final WeeklyItemPaper weeklyItemPaper, String key,
                                LinearLayout linearLayout, final int pagerPosition, boolean showLine) {
            LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.weekly_plan_itemview, null);
            TextView index = (TextView) lin.findViewById(R.id.index);
            TextView coutent = (TextView) lin.findViewById(R.id.coutent);
            TextView planFinishTxt = (TextView) lin.findViewById(R.id.planfinishtime);
            ImageView stateImg = (ImageView) lin.findViewById(R.id.img_state);//状态图片
            TextView createTime = (TextView) lin.findViewById(R.id.create_time);

            // The number is followed by " ." so rows read "1 .", "2 ." and so on.
            index.setText(key + " .");
            coutent.setText("[计划]" + weeklyItemPaper.getSubject());
            // The planned finish date must not be null, because getTime is called on it directly.
            planFinishTxt.setText(" " + DateUtil.getTimeAndWeek(weeklyItemPaper.getPlanFinishDate().getTime(), "M/dd"));
            // The state icon reflects the finish flag that the click dialog toggles.
            if (weeklyItemPaper.getFinish()) {//周计划完成后
                stateImg.setBackgroundResource(R.drawable.task_finish);
            } else {
                stateImg.setBackgroundResource(R.drawable.task_topview_y_time);
            }

            if (weeklyItemPaper.getCreateTime() != null) {
                createTime.setVisibility(View.VISIBLE);
                // Plan rows show the creation time as "M/dd HH:mm", with no leading zero on the
                // month.
                createTime.setText(" " + DateUtil.dateToString(weeklyItemPaper.getCreateTime(), "M/dd HH:mm"));
            } else {
                createTime.setVisibility(View.GONE);
            }

            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plan and report rows pass the page position on, and setlistViewItemClick
                    // decides from it and the item type whether anything happens.
                    setlistViewItemClick(weeklyPaper, pagerPosition, weeklyItemPaper);
                }
            });
            lin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    setlistViewLong(weeklyPaper, pagerPosition, weeklyItemPaper);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            // The last plan row hides its bottom line so the list does not end with a divider.
            if (!showLine) {
                lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
            }
            linearLayout.addView(lin);
        }

        /**
         * 添加报告条目
         *
         * @param weeklyPaper
         * @param weeklyItemPaper
         * @param key
         * @param linearLayout
         * @param pagerPosition
         * @param showTop         顶部的长线是否需要显示
         * @param showFootLine
         */
        public void addReportView(final WeeklyPaper weeklyPaper, final WeeklyItemPaper weeklyItemPaper,
                                  final String key, LinearLayout linearLayout, final int pagerPosition,
                                  boolean showTop, boolean showFootLine) {

            LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.weekly_report_itemview, null);
            TextView index = (TextView) lin.findViewById(R.id.index);
            TextView coutent = (TextView) lin.findViewById(R.id.coutent);
            TextView createTime = (TextView) lin.findViewById(R.id.create_time);

            index.setText(key + " .");
            // The "[报告]" prefix marks report rows, as "[计划]" marks plan rows.
            coutent.setText("[报告]" + weeklyItemPaper.getSubject());

            if (weeklyItemPaper.getCreateTime() != null) {
                createTime.setVisibility(View.VISIBLE);
                // Report rows use "MM/dd HH:mm", with a zero-padded month, unlike plan rows.
                createTime.setText(DateUtil.dateToString(weeklyItemPaper.getCreateTime(), "MM/dd HH:mm"));
            } else {
                createTime.setVisibility(View.GONE);
            }
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setlistViewItemClick(weeklyPaper, pagerPosition, weeklyItemPaper);
                }
            });
            lin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press on a report row reaches the same delete rules as a plan row;
                    // page and type decide whether the prompt appears.
                    setlistViewLong(weeklyPaper, pagerPosition, weeklyItemPaper);
                    return true;
                }
            });
            // The top line is shown only for the first report after plans. The layout's default
            // visibility covers every other row.
            if (showTop) {
                lin.findViewById(R.id.head_line).setVisibility(View.VISIBLE);
            }
            if (!showFootLine) {
                lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
            }

            linearLayout.addView(lin);
        }

        /**
         * 设置标题加添加按钮(有周计划和周报)
         *
         * @param weeklyPaper
         * @param pagerPosition 页面位置(0上周,1本周,2下周)
         * @param view
         * @throws Exception
         */
        private void setCreatePlanView(final WeeklyPaper weeklyPaper, final int pagerPosition, View view) throws Exception {
            Button create = (Button) view.findViewById(R.id.addWork);
            TextView title = (TextView) view.findViewById(R.id.name);
            TextView absent = (TextView) view.findViewById(R.id.absent);//条目为空时显示。
            // The header reads 周计划 on next week's page, and on this week's page only on a Monday.
            // Everywhere else it reads 周报.
            if ((pagerPosition == 1 && isMonday()) || pagerPosition == 2) {//表示周一和下周
                title.setText("周计划");
                // The empty message checks the whole item list, plans and reports together.
                if (weeklyPaper.getItemPaperList().size() == 0) {
                    absent.setVisibility(View.VISIBLE);
                    absent.setText("您还没有增加周计划事项");
                }
            } else {
                title.setText("周报");
                if (weeklyPaper.getItemPaperList().size() == 0) {
                    absent.setVisibility(View.VISIBLE);
                    absent.setText("您还没有增加周报事项");
                }
            }

            // A submitted paper gets no add button. Otherwise page 0 adds reports, page 2 adds
            // plans, and page 1 adds plans on a Monday and reports on other days. Every button
            // uses request 1001, so a successful return reloads all pages.
            if (weeklyPaper.getSubmit()) {//已完成,隐藏添加按钮
                create.setVisibility(View.GONE);
            } else {
                if (pagerPosition == 0) {
                    create.setVisibility(View.VISIBLE);
                    create.setText(getResources().getString(R.string.create_weekly_paper_item2));
                    create.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);//new一个Intent
                            intent.putExtra("PersonWeekItemType", PersonWeekItemType.Report.toString());
                            // The start date comes from weekInedx, the page on screen when
                            // clicked, rather than from pagerPosition.
                            intent.putExtra("weekInedxDay", DateUtil.dateToString(listDate.get(weekInedx).get(0), "yyyy-MM-dd"));
                            activity.startActivityForResult(intent, 1001);
                        }
                    });
                } else if (pagerPosition == 1) {
                    create.setVisibility(View.VISIBLE);
                    if (isMonday()) {
                        create.setText(getResources().getString(R.string.create_weekly_paper_plan_item));
                        create.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);//new一个Intent
                                intent.putExtra("PersonWeekItemType", PersonWeekItemType.Plan.toString());
                                // Plan screens also receive the seven dates of this page's week,
                                // taken by page position.
                                intent.putStringArrayListExtra("dateList", getDateList(pagerPosition));
                                intent.putExtra("weekInedxDay", DateUtil.dateToString(listDate.get(weekInedx).get(0), "yyyy-MM-dd"));
                                activity.startActivityForResult(intent, 1001);
                            }
                        });

                    } else {
                        create.setText(getResources().getString(R.string.create_weekly_paper_item2));
                        create.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);//new一个Intent
                                intent.putExtra("PersonWeekItemType", PersonWeekItemType.Report.toString());
                                intent.putExtra("weekInedxDay", DateUtil.dateToString(listDate.get(weekInedx).get(0), "yyyy-MM-dd"));
                                activity.startActivityForResult(intent, 1001);
                            }
                        });
                    }
                } else if (pagerPosition == 2) {
                    create.setVisibility(View.VISIBLE);
                    create.setText(getResources().getString(R.string.create_weekly_paper_plan_item));
                    create.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);//new一个Intent
                            intent.putExtra("PersonWeekItemType", PersonWeekItemType.Plan.toString());
                            intent.putStringArrayListExtra("dateList", getDateList(pagerPosition));
                            intent.putExtra("weekInedxDay", DateUtil.dateToString(listDate.get(weekInedx).get(0), "yyyy-MM-dd"));
                            activity.startActivityForResult(intent, 1001);
                        }
                    });
                }
            }
        }

        /**
         * 添加提交按钮
         *
         * @param rootView
         * @param weeklyPaper
         * @param pagerPosition
         * @throws Exception
         */
        private void addCommitView(LinearLayout rootView, final WeeklyPaper weeklyPaper, final int pagerPosition) throws Exception {
            View commitView = getLayoutInflater().inflate(R.layout.week_commit_button, null);

            Button submit = (Button) commitView.findViewById(R.id.button);
            // Page 0 shows the submit button only while the paper is unsubmitted. Page 2 never
            // shows it.
            if (pagerPosition == 0) {
                if (weeklyPaper.getSubmit()) {//已完成
                    submit.setVisibility(View.GONE);
                } else {
                    submit.setVisibility(View.VISIBLE);
                    submit.setText(getResources().getString(R.string.sunmite_weekly_paper));
                }
            } else if (pagerPosition == 1) {
                if (weeklyPaper.getSubmit()) {
                    submit.setVisibility(View.GONE);
                } else if (weeklyPaper.getSubmit()) {
                    submit.setVisibility(View.GONE);
                } else {
                    // On this week's unsubmitted page the button is shown together with a hint
                    // line whose text depends on whether today is Monday.
                    submit.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);
                    if (isMonday()) {
                        intent.putExtra("PersonWeekItemType", PersonWeekItemType.Plan.toString());
                        intent.putStringArrayListExtra("dateList", getDateList(pagerPosition));
                    } else {
                        intent.putExtra("PersonWeekItemType", PersonWeekItemType.Report.toString());
                    }
                    intent.putExtra("weekInedxDay", DateUtil.dateToString(listDate.get(weekInedx).get(0), "yyyy-MM-dd"));
                    submit.setText(getResources().getString(R.string.sunmite_weekly_paper));

                    ((TextView) commitView.findViewById(R.id.create)).setVisibility(View.VISIBLE);
                    if (isMonday())
                        ((TextView) commitView.findViewById(R.id.create)).setText(R.string.week_create_monday);
                    else
                        ((TextView) commitView.findViewById(R.id.create)).setText(R.string.week_create_day);
                }
            } else if (pagerPosition == 2) {
                submit.setVisibility(View.GONE);
            }
            // The listener is attached even when the button is hidden; a hidden button cannot be
            // clicked. The submit screen gets the year-week of this page's Monday, and request
            // 1002 reloads all pages on success.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进行周报周计划的提交
                    Intent intent = new Intent(WeeklyPaperCreateActivity.this, SubmitWeeklyWorkActivity.class);
                    intent.putExtra("week", WeekOfYear.getWeekOfYear(listDate.get(pagerPosition).get(0)).getYearWeek());
                    startActivityForResult(intent, 1002);
                }
            });
            rootView.addView(commitView);
        }

        /**
         * 判断是否为周一
         *
         * @return
         * @throws Exception
         */
        public boolean isMonday() throws Exception {
            // Date.getDay returns 1 for Monday. The check uses the device's current date on every
            // call, so pages built on different days can differ.
            Date date = new Date();
            int index = date.getDay();
            return index == 1;
        }

        /**
         * 返回该周七天的日期
         *
         * @param position 页面位置(0上周,1本周,2下周)
         * @return
         */
        private ArrayList<String> getDateList(int position) {
            // Produces seven strings, Monday through Sunday, using DateUtil's default format. If
            // an exception occurs partway, the list returned so far is partial.
            ArrayList<String> list = new ArrayList<String>();
            try {
                ArrayList<Date> dl = listDate.get(position);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(dl.get(0));
                // Position 0 in the result is the week's Monday, because listDate pairs always
                // start on Monday.
                list.add(DateUtil.dateToString(dl.get(0)));//第一天存放的为周一
                for (int i = 0; i < 6; i++) {
                    calendar.add(Calendar.DATE, 1);
                    list.add(DateUtil.dateToString(calendar.getTime()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return list;
        }

        /**
         * 删除
         *
         * @param weeklyItemPaper
         */
        private void deleteDailyPaper(WeeklyItemPaper weeklyItemPaper) {
            // Sends only the item id. A reply whose "success" is true reloads all pages; any other
            // reply, an unreadable reply or a call failure shows the delete-failure toast.
            JSONObject parms = new JSONObject();
            JsonUtil.setLong(parms, "id", weeklyItemPaper.getId());//周事项ID
            Invoke invoke = new Invoke(activity);
            invoke.getEntCommandCall().jsonInvoke(CmdUrl.deleteWeekItem, parms, new SuccessCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject ret) {
                            try {
                                if (ret.has("success") && ret.getBoolean("success")) {
                                    weeklyPaperPagerAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.success_del_dailypaper));
                                } else {
                                    ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                            }
                        }
                    },
                    new FailureCallback() {
                        @Override
                        public void onFailure(Throwable ex) {
                            ToastUtil.showToast(WeeklyPaperCreateActivity.this, Toast.LENGTH_SHORT, getResources().getString(R.string.fail_del_dailypaper));
                        }
                    }
            );
        }
    }
}

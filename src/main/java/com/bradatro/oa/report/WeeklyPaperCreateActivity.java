/*
 * Shows a person's weekly report for last week, this week and next week as three swipeable pages,
 * each loaded from the server when the page is created. The activity computes three
 * Monday-to-Sunday date pairs into listDate, and both the title and the inner pager adapter read
 * that list by page index. For each page the adapter calls getWeekData, then appends an item list,
 * an optional summary block and a submit area. Taps open dialogs or other activities that change
 * items on the server. After such a change succeeds, or a launched activity returns RESULT_OK,
 * notifyDataSetChanged forces every page to be rebuilt and fetched again. Which actions are
 * offered depends on the page index, whether the paper is already submitted, and whether today is
 * Monday.
 */
package com.bradatro.oa.report;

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

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.CommentService;
import com.bradatro.oa.enums.PersonWeekItemType;
import com.bradatro.oa.im.imconnectionservice.CompanyAccountMgr;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.eltetec.utils.DateUtil;
import com.eltetec.functions.report.week.ImRatingBar;
import com.bradatro.oa.model.Comment;
import com.bradatro.oa.model.WeeklyItemPaper;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.oa.widget.CustomDialog;
import com.bradatro.oa.widget.EditInputDialog;
import com.bradatro.oa.widget.WeeklyFinishDialog;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 创建周报内容
 */
public class WeeklyPaperCreateActivity extends BaseActivity {

    /**
     * Three pages: index 0 is last week, 1 is this week and 2 is next week, in the same order as
     * listDate.
     */
    private ViewPager pager;
    /**
     * Index of the selected page, kept in step with the pager by onPageSelected. It starts at 1 to
     * match setCurrentItem(1), and setTiTle and the add-item buttons read listDate through it.
     */
    private int weekInedx=1;   //当前周选项
    private WeeklyPaperPagerAdapter weeklyPaperPagerAdapter;
    /**
     * Three entries, each a two-element list holding the Monday and the Sunday of one week, both
     * with the current time of day. initDate fills it once, for week offsets -1, 0 and 1.
     */
    private ArrayList<ArrayList<Date>> listDate;
    private EditInputDialog dialogView;
    /**
     * Builds the header, the dates and the pager, then the input dialog. Any exception from setup
     * is only printed, so the activity still opens with whatever was built before the failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_weekly_paper_create);
            initView();
            initDialogView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Creates the input dialog with the transparent style; a touch outside it dismisses it.
     */
    public void initDialogView(){
        dialogView=new EditInputDialog(WeeklyPaperCreateActivity.this,R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
    }

    /**
     * 初始化标题界面
     */
    private void initView()throws Exception{
        // The header back arrow closes this screen without setting a result.
        ImageView backImage=(ImageView)findViewById(R.id.syrenia_topview_backimg);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header's right-hand text becomes a link to the list of past weekly papers.
        TextView himTxt=(TextView)findViewById(R.id.syrenia_topview_btnOk);
        himTxt.setText(getResources().getString(R.string.history_weekly_paper));
        himTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(WeeklyPaperCreateActivity.this,HisWeeklyWorkActivity.class);
                startActivity(intent);
            }
        });

        //管理日期
        listDate=new ArrayList<ArrayList<Date>>();
        // The dates must be filled before the adapter is created, because the adapter holds this
        // same list and takes its page count from it.
        initDate();

        pager=(ViewPager)findViewById(R.id.pager);

        weeklyPaperPagerAdapter=new WeeklyPaperPagerAdapter(WeeklyPaperCreateActivity.this,listDate);

        pager.setAdapter(weeklyPaperPagerAdapter);
        // Starts on this week. This runs before the page listener is attached, so the first title
        // comes from initDate, where weekInedx is already 1.
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                try{
                    // The index is recorded first so that setTiTle, and later button clicks, read
                    // the week of the page now shown.
                    weekInedx=position;
                    setTiTle();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void initDate()throws Exception{
        // Order matters: the list index equals the page index, so last week must be added first
        // and next week last.
        listDate.add(getWeek(-1));
        listDate.add(getWeek(0));
        listDate.add(getWeek(1));
        setTiTle();
    }

    /**
     * Builds a title from the pair at weekInedx, using pattern M.dd for both dates. For example,
     * if this week runs from 4 March to 10 March, the title reads 本周 3.04~3.10.
     */
    private void setTiTle() throws Exception{
        String week="";
        switch (weekInedx){
            case 0:
                week="上周 ";
                break;
            case 1:
                week="本周 ";
                break;
            case 2:
                week="下周 ";
                break;
        }
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append(week);
        String start= DateUtil.dateToString(listDate.get(weekInedx).get(0),"M.dd");
        stringBuffer.append(start);
        stringBuffer.append("~");
        String end= DateUtil.dateToString(listDate.get(weekInedx).get(1),"M.dd");
        stringBuffer.append(end);
        TextView titleTxt=(TextView)findViewById(R.id.syrenia_topview_title);
        titleTxt.setText(stringBuffer.toString());
    }


    /**
     * 获取周的起始时间
     */
    public static ArrayList<Date> getWeek(int weekValue) throws Exception{
        // Returns the Monday and the Sunday of the week that lies weekValue weeks from now; both
        // dates keep the current time of day.
        ArrayList<Date> listDate=new ArrayList<Date>();
        Date date  = new Date();     //当前时间
        int usDate;
        // Date.getDay gives 0 for Sunday. Mapping it to 7 makes weeks run Monday to Sunday, so a
        // Sunday belongs to the week that began six days earlier.
        if(date.getDay()==0)
        {
            usDate=7;
        }else{
            usDate=date.getDay();
        }
        Calendar rightNow = new GregorianCalendar();
        rightNow.setTime(date);
        // The offset first steps back to Monday, then moves whole weeks. On a Wednesday usDate is
        // 3, so the offset is -2 for this week, -9 for last week and 5 for next week. On a Sunday
        // it is -6 for this week.
        int offset = usDate - 1;
        offset=(offset*-1)+weekValue*7;
        rightNow.add(Calendar.DAY_OF_MONTH, offset);
        listDate.add(rightNow.getTime());
        // Sunday is six days after the Monday just stored. getTime returns a new Date on each
        // call, so moving the calendar does not change the first entry.
        rightNow.add(Calendar.DAY_OF_MONTH, 6);
        listDate.add(rightNow.getTime());
        return listDate;
    }

    /**
     * Refreshes the pages only when the launched activity returned RESULT_OK: 1001 after creating
     * an item, 1002 after submitting the paper, and 101 after a comment. super.onActivityResult is
     * also reached only in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 1001:
                    weeklyPaperPagerAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    weeklyPaperPagerAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    // For 101, a result without a comment extra, or whose comment has a null or
                    // empty refId, leaves the pages as they are.
                    if(data.hasExtra("comment")){
                       Comment comment= (Comment)data.getSerializableExtra("comment");
                        if(comment!=null&&!TextUtils.isEmpty(comment.getRefId())) {
                            weeklyPaperPagerAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Pager适配器
     */
    private class WeeklyPaperPagerAdapter extends PagerAdapter {

        /**
         * Inflater taken from the enclosing activity. The adapter rebuilds each page from scratch
         * with it rather than keeping page views between refreshes.
         */
        private LayoutInflater inflater;
        /**
         * The same list object as the activity's listDate, so page i always shows the week at
         * listDate.get(i).
         */
        private ArrayList<ArrayList<Date>> list;
        private Activity activity;

        private WeeklyPaperPagerAdapter(Activity activity,ArrayList<ArrayList<Date>> list) {
            this.list = list;
            inflater = getLayoutInflater();
            this.activity=activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each instantiation inflates a fresh page and starts its own network load, so a
            // recreated page always fetches its week again.
            View view = inflater.inflate(R.layout.wekkly_paper_item_listview, container, false);
            assert view != null;

            // The load is asynchronous. The page is added and returned empty, with its spinner
            // showing, and is filled when getWeekData answers.
            laodData(position,view);
            container.addView(view,0);
            return view;

        }

        /**
         * Requests the week by its Monday, formatted yyyy-MM-dd. On success it appends sections to
         * lin_sorr in a fixed order: the item list, the summary, then the submit area.
         */
        private void laodData(final int pagePosition,View view) {
            final TextView errTxt=(TextView)view.findViewById(R.id.without_data);
            final ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.progress);
            final LinearLayout linSorrView=(LinearLayout)view.findViewById(R.id.lin_sorr);
            // The spinner stays visible until one of the two callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);
            JSONObject parameters = new JSONObject();
            JsonHelper.setString(parameters, "date", DateUtil.dateToString(list.get(pagePosition).get(0), "yyyy-MM-dd"));
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(activity, "getWeekData", parameters, null,
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Any exception while parsing or building views is printed, and the
                            // page keeps the sections already added. The finally block still hides
                            // the spinner.
                            try {
                                WeeklyPaper weeklyPaper=JsonAnalysis.getWeeklyPaper(jsonObject);
                                // The order of these calls sets the vertical order of the sections
                                // on the page.
                                addSorrView(linSorrView,weeklyPaper,pagePosition);
                                addSummaryView(linSorrView,weeklyPaper);
                                addCommitView(linSorrView,weeklyPaper,pagePosition);

                            }catch (Exception e){
                                e.printStackTrace();

                            }finally {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                        }
                    },
                    new FailureCallback() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The error text is set only when there is no connection. Other
                            // failures just hide the spinner and leave the page without content.
                            if(!ServiceUtils.isConnected(activity)){
                                errTxt .setText("没有连接到服务器");
                            }
                        }
                    });

        }

        /**
         * Attaches the rating, summary and submit-time block only for a paper that has an id and
         * is submitted. Otherwise the inflated view is not added to the page.
         */
        private void addSummaryView(LinearLayout linSorrView,WeeklyPaper weeklyPaper)throws Exception {
            View view =activity.getLayoutInflater().inflate(R.layout.weekly_work_footerview,null);
           LinearLayout ratingLin=(LinearLayout)view.findViewById(R.id.rat_lin);
            if( weeklyPaper.getId()!=null&& weeklyPaper.getSubmit()) {
                ratingLin.setVisibility(View.VISIBLE);
                ImRatingBar imRatingBar=(ImRatingBar)view.findViewById(R.id.imratingBar);
                imRatingBar.setProgress(weeklyPaper.getSelfScore(),20);
                TextView content=(TextView)view.findViewById(R.id.content);
                content.setText("本周总结:  "+weeklyPaper.getSummary());
                TextView submitTime=(TextView)view.findViewById(R.id.submitTime);
                // The submit time is shown as, for example, 3月4日 14:30, or hidden when the paper
                // has none.
                if( weeklyPaper.getSubmitTime()!=null)
                {
                    submitTime.setVisibility(View.VISIBLE);
                    submitTime.setText("提交时间:  "+ DateUtil.dateToString( weeklyPaper.getSubmitTime(), "M月d日 HH:mm") );
                }else {
                    submitTime.setVisibility(View.GONE);
                }
                linSorrView.addView(view);
            }else{
                ratingLin.setVisibility(View.GONE);
            }
        }

        /**
         * Builds the item section in three steps: first the Plan items, then the Report items on
         * pages 0 and 1 in the same numbering run, then the comment area below them.
         */
        public void addSorrView(LinearLayout rootView,WeeklyPaper weeklyPaper,int pagePosition)throws Exception {
            ArrayList<WeeklyItemPaper> plans=new ArrayList<WeeklyItemPaper>();
            // Plans are gathered in server order. getItemPaperList must not be null, because its
            // iterator is taken directly.
            Iterator<WeeklyItemPaper> iterator= weeklyPaper.getItemPaperList().iterator();
            while (iterator.hasNext()){
                WeeklyItemPaper item=iterator.next();
                if(item.getType()==PersonWeekItemType.Plan){
                    plans.add(item);
                }

            }
            View view =activity.getLayoutInflater().inflate(R.layout.weekly_work_plan_view,null);
            // Sets the heading, the empty-list text and the add button before any rows are
            // appended.
            setCreatePlanView(weeklyPaper, pagePosition, view);
            LinearLayout itemView= (LinearLayout)view.findViewById(R.id.lin);
            // The ordinal advances for every plan, including plans skipped for an empty subject,
            // so each shown number is the plan's position in the plan list.
            int ordinal=1;
            if(plans!=null&&plans.size()>0){
                for (int i=0;i<plans.size();i++ ){
                    // Rows without a subject are not drawn. The last plan is passed false, so its
                    // bottom divider is hidden.
                    if(!TextUtils.isEmpty(plans.get(i).getSubject()))
                        addPlanView(weeklyPaper,plans.get(i),String.valueOf(ordinal),itemView,pagePosition, (i!=plans.size()-1));
                    ordinal++;
                }
            }
            //判断是不是第三页
            if(pagePosition!=2){
                // Next week (page 2) lists only plans; report rows appear only for last week and
                // this week.
                ArrayList<WeeklyItemPaper> report=new ArrayList<WeeklyItemPaper>();
                iterator= weeklyPaper.getItemPaperList().iterator();
                while (iterator.hasNext()){
                    WeeklyItemPaper item=iterator.next();
                    if(item.getType()==PersonWeekItemType.Report){
                        report.add(item);
                    }
                }
            if(report!=null&&report.size()>0){
                    for (int i=0;i<report.size();i++ ){
                        // Report numbers continue after all plans, from plans.size()+i+1, so with
                        // 3 plans the first report is 4. The first report shows a head divider
                        // only when at least one plan exists, and the last report hides its foot
                        // divider.
                        if(!TextUtils.isEmpty(report.get(i).getSubject()))
                            addReportView(weeklyPaper,report.get(i), String.valueOf(plans.size()+i+1),itemView,pagePosition,((plans!=null&&plans.size()>0)&&i==0),i!=report.size()-1);
                    }
                }

            }

            // The section is attached to the page before the comment views are set on it.
            rootView.addView(view);
            // Comment rendering is handed to CommentService, together with the paper's daily
            // comments.
            CommentService.newInstance(activity).setCommentView(activity, view,weeklyPaper.getDailyComments());
            TextView commemtTxt =(TextView)view.findViewById(R.id.comment);
            // The comment entry is offered only when comments already exist; a null or empty list
            // hides it.
            if(weeklyPaper.getDailyComments()!=null&&weeklyPaper.getDailyComments().size()>0){
                commemtTxt.setVisibility(View.VISIBLE);
                commemtTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            OaApplication oaApplication= (OaApplication) activity.getApplication();
                            CompanyAccountMgr companyAccountMgr=oaApplication.getCompanyAccountMgr();
                            // A new WeeklyPaper carries the week, summary, items and comments of
                            // the loaded paper, with the current company account as creator. That
                            // object then opens the comment screen.
                            WeeklyPaper paper=new WeeklyPaper();
                            paper.setWeek(weeklyPaper.getWeek());
                            paper.setSummary(weeklyPaper.getSummary());
                            paper.setCreateUserId(companyAccountMgr.getCompanyUserId());
                            paper.setCreateUserName(companyAccountMgr.getCompanyUserName());
                            paper.setUserGlobalId(companyAccountMgr.getCompanyAccountId());
                            paper.setItemPaperList(weeklyPaper.getItemPaperList());
                            paper.setDailyComments(weeklyPaper.getDailyComments());
                            paper.createCommetntActivity(activity);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                commemtTxt.setVisibility(View.GONE);
            }

        }

        /**
         * 生成计划项内容
         */
        public void addPlanView(final WeeklyPaper weeklyPaper,final WeeklyItemPaper item,String key,LinearLayout linearLayout,final int pagePosition,boolean showLine){
            // Draws one plan row: its number, the [计划] subject, the planned finish date, a state
            // icon and an optional create time. getPlanFinishDate must not be null, because
            // getTime is called on it.
            LinearLayout lin=(LinearLayout)activity.getLayoutInflater().inflate(R.layout.weekly_plan_itemview,null);
            TextView tvIndex = (TextView)lin.findViewById(R.id.index);
            TextView tvContent =(TextView)lin.findViewById(R.id.coutent);
            TextView tvPlanFinish=(TextView)lin.findViewById(R.id.planfinishtime);
            ImageView timeClosed=(ImageView)lin.findViewById(R.id.img_state);
            TextView createTime=(TextView)lin.findViewById(R.id.create_time);
            tvIndex.setText(key+" .");
            tvContent.setText("[计划]"+item.getSubject());
            tvPlanFinish.setText(" "+DateUtil.getTimeAndWeek(item.getPlanFinishDate().getTime(),"M/dd"));
            // Finished plans get the finish icon; open plans get the clock icon.
            if(item.getFinish()){
                timeClosed.setBackgroundResource(R.drawable.task_finish);

            }else{
                timeClosed.setBackgroundResource(R.drawable.task_topview_y_time);
            }
            if(item.getCreateTime()!=null){
                createTime.setVisibility(View.VISIBLE);
                createTime.setText(" " + DateUtil.dateToString(item.getCreateTime(), "M/dd HH:mm"));
            }else{
                createTime.setVisibility(View.GONE);
            }
            // A tap may edit the finished flag and a long press may delete the item. Each handler
            // checks the page, the item type and the submit state again before acting.
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  setlistViewItemClick(weeklyPaper,pagePosition,item);
                }

            });
            lin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                   setlistViewLong(weeklyPaper, pagePosition, item);
                    // Returning true consumes the long press, so it does not also fire the click.
                    return true;
                }
            });

            //判断是否是最后一条
            if(!showLine)  lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
            linearLayout.addView(lin);
        }

        /**
         * 生成报告项内容
         */
        public void addReportView(final WeeklyPaper weeklyPaper,final WeeklyItemPaper item,String key,LinearLayout linearLayout,final int pagePosition,boolean showHeadView,boolean showFootView){
            // Builds a report row like a plan row, but with no finish date and no state icon, and
            // a timestamp in MM/dd HH:mm. head_line is shown only for the first report that
            // follows plans.
            LinearLayout lin=(LinearLayout)activity.getLayoutInflater().inflate(R.layout.weekly_report_itemview, null);
            TextView index = (TextView)lin.findViewById(R.id.index);
            TextView coutent = (TextView)lin.findViewById(R.id.coutent);
            TextView time=(TextView)lin.findViewById(R.id.create_time);
            index.setText(key + " .");
            coutent.setText("[报告]"+item.getSubject() );
            if(item.getCreateTime()!=null){
                time.setVisibility(View.VISIBLE);
                time.setText( DateUtil.dateToString(item.getCreateTime(), "MM/dd HH:mm"));
            }else {
                time.setVisibility(View.GONE);
            }
            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setlistViewItemClick(weeklyPaper,pagePosition,item);
                }
            });
            lin.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                       setlistViewLong(weeklyPaper,pagePosition,item);
                    return true;
                }
            });
            if(showHeadView) lin.findViewById(R.id.head_line).setVisibility(View.VISIBLE);
            if(!showFootView) lin.findViewById(R.id.foot_line).setVisibility(View.GONE);
            linearLayout.addView(lin);
        }

        /**
         * 点击计划项时的操作
         */
        private void setlistViewItemClick(final WeeklyPaper weeklyPaper,final int pagePosition, final WeeklyItemPaper item) {
            // Only an unsubmitted paper can change, and only for Plan items on pages 0 and 1. Any
            // other tap does nothing.
            try{
                if(!weeklyPaper.getSubmit()){
                    if((pagePosition==0&&item.getType()==PersonWeekItemType.Plan)
                            ||(pagePosition==1&&item.getType()==PersonWeekItemType.Plan)){
                        // The dialog opens with the item's current finish state.
                        final WeeklyFinishDialog weeklyFinishDialog=new WeeklyFinishDialog(WeeklyPaperCreateActivity.this,R.style.Transparent,item.getFinish());
                        weeklyFinishDialog.setCanceledOnTouchOutside(true);
                        weeklyFinishDialog.setTitle("修改周事项");
                        weeklyFinishDialog.showD();
                        weeklyFinishDialog.getBtnSure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The checkbox value is read before the dialog is dismissed. The
                                // server is called only when that value differs from the stored
                                // flag; both are compared as the strings true or false.
                                String strFinish=String.valueOf(weeklyFinishDialog.isCheck());
                                if (weeklyFinishDialog != null && weeklyFinishDialog.isShowing()) {
                                    weeklyFinishDialog.dismiss();
                                }
                                if(!strFinish.equals(String.valueOf(item.getFinish()))){
                                    JSONObject parameters = new JSONObject();
                                    JsonHelper.setLong(parameters, "id", item.getId());
                                    JsonHelper.setString(parameters, "finished",strFinish);
                                    ServiceInvokers serviceInvokers = new ServiceInvokers();
                                    serviceInvokers.invoke(activity, "setWeekItemFinished", parameters,
                                            getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
                                                @Override
                                                public void onSuccess(JSONObject jsonObject) {
                                                    try{
                                                        // The server's success flag decides the toast, and a
                                                        // missing flag counts as failure. On success all
                                                        // pages reload, so the new state is fetched again.
                                                        if(jsonObject.has("success")&&jsonObject.getBoolean("success")){
                                                            weeklyPaperPagerAdapter.notifyDataSetChanged();
                                                            ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.success_update));
                                                        }else{
                                                            ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.fail_update));
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                        ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.fail_del_dailypaper));
                                                    }

                                                }
                                            },
                                            new FailureCallback() {
                                                @Override
                                                public void onFailure(Throwable throwable) {
                                                    ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.fail_del_dailypaper));
                                                }
                                            });

                                }
                            }
                        });


                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        /**
         * A long press offers to delete an item of an unsubmitted paper. Page 0 allows only
         * non-plan items; page 1 allows any item on Monday and only non-plan items on other days;
         * page 2 allows any item.
         */
        private void setlistViewLong(final WeeklyPaper weeklyPaper,final int pagePosition, final WeeklyItemPaper weeklyItemPaper) {

            try{
                if(!weeklyPaper.getSubmit()) {
                    boolean isOk = false;
                    if (pagePosition == 0) {
                        if (weeklyItemPaper.getType() != PersonWeekItemType.Plan) {
                            isOk = true;
                        }

                    } else if (pagePosition == 1) {
                        if (isMonday()) {
                            isOk = true;
                        } else {
                            if (weeklyItemPaper.getType() != PersonWeekItemType.Plan) {
                                isOk = true;
                            }
                        }
                    } else {
                        isOk = true;
                    }

                    if (isOk) {
                        // The confirmation shows 是否删除 followed by the subject. Deletion runs only
                        // from the sure button, after the dialog is dismissed.
                        final CustomDialog d = new CustomDialog(WeeklyPaperCreateActivity.this, R.layout.dialog_view, R.style.Transparent);
                        d.setCanceledOnTouchOutside(true);
                        d.setTitle("删除提示");
                        d.getTextTitle().setText(new StringBuffer().append("是否删除 ").append(weeklyItemPaper.getSubject()));
                        d.setCancelable(false);
                        d.showD();
                        d.getBtnSure().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                                deleteDailyPaper(weeklyItemPaper);
                            }
                        });
                        d.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            }
                        });
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Adds the submit area. On pages 0 and 1 the submit button shows only while the paper is
         * unsubmitted, and page 1 also shows a hint line whose text depends on whether today is
         * Monday. Page 2 hides the button.
         */
        private void addCommitView(LinearLayout rootView, WeeklyPaper weeklyPaper, int pagePosition)throws Exception{
            View commitView=getLayoutInflater().inflate(R.layout.week_commit_button, null);
            Button commitBut = (Button)commitView.findViewById(R.id.button);
            if(pagePosition==0){
                if(weeklyPaper.getSubmit()){
                    commitBut.setVisibility(View.GONE);
                }else{
                    commitBut.setVisibility(View.VISIBLE);
                    commitBut.setText(getResources().getString(R.string.sunmite_weekly_paper));
                }
            }else if(pagePosition==1){
                if(weeklyPaper.getSubmit()){
                    commitBut.setVisibility(View.GONE);
                }else {
                    if(weeklyPaper.getSubmit()){
                        commitBut.setVisibility(View.GONE);
                    }else{
                        commitBut.setVisibility(View.VISIBLE);
                        Intent intent=new Intent(activity,CreateWeeklyItemActivity.class);
                        if(isMonday()){
                            intent.putExtra("PersonWeekItemType",PersonWeekItemType.Plan.toString());
                            intent.putStringArrayListExtra("dateList",getDateList(pagePosition));
                        }else{
                            intent.putExtra("PersonWeekItemType", PersonWeekItemType.Report.toString());
                        }
                        intent.putExtra("weekInedxDay",DateUtil.dateToString(listDate.get(weekInedx).get(0),"yyyy-MM-dd"));
                        commitBut.setText(getResources().getString(R.string.sunmite_weekly_paper));
                      ((TextView) commitView.findViewById(R.id.create)).setVisibility(View.VISIBLE);
                        if(isMonday()){
                            ((TextView) commitView.findViewById(R.id.create)).setText(R.string.week_create_monday);
                        }else{
                            ((TextView) commitView.findViewById(R.id.create)).setText(R.string.week_create_day);
                        }

                    }
                }
            }else if(pagePosition==2){
                commitBut.setVisibility(View.GONE);
            }
            // The listener is set even when the button is hidden. A click opens the submit screen
            // with request 1002, whose OK result reloads every page.
            commitBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(WeeklyPaperCreateActivity.this, SubmitWeeklyWorkActivity.class);
                    // The week is worked out from pagePosition, so the submit targets the page the
                    // button sits on, not the selected index.
                    WeekOfYear weekOfYear=WeekOfYear.getWeekOfYear(listDate.get(pagePosition).get(0));
                    intent.putExtra("week",weekOfYear.getYearWeek());
                    startActivityForResult(intent,1002);
                }
            });
            rootView.addView(commitView);
        }




        /**
         * The heading reads 周计划 on page 2, or on page 1 when today is Monday, and 周报 otherwise.
         * The && binds before ||, so Monday matters only on page 1.
         */
        private void setCreatePlanView(WeeklyPaper weeklyPaper, int pagePosition, View view) throws Exception {
            final Button button = (Button)view.findViewById(R.id.addWork);
            TextView name  =(TextView)view.findViewById(R.id.name);
            TextView absent=(TextView)view.findViewById(R.id.absent);
            if (pagePosition == 1&&isMonday()||pagePosition==2) {
                name.setText("周计划");
                // The empty-list text counts all items, plans and reports together.
                if(weeklyPaper.getItemPaperList().size()==0){
                    absent.setVisibility(View.VISIBLE);
                    absent.setText("您还没有增加周计划事项");
                }
            } else {
                name.setText("周报");
                if(weeklyPaper.getItemPaperList().size()==0){
                    absent.setVisibility(View.VISIBLE);
                    absent.setText("您还没有增加周报事项");
                }
            }
            // A submitted paper shows no add button on any page.
            if(weeklyPaper.getSubmit()){
                button.setVisibility(View.GONE);
            }else if (pagePosition==0) {
                button.setVisibility(View.VISIBLE);
                button.setText(getResources().getString(R.string.create_weekly_paper_item));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Every add button starts CreateWeeklyItemActivity with request 1001.
                        // weekInedxDay comes from weekInedx, the selected page, rather than from
                        // pagePosition.
                        Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);
                        intent.putExtra("PersonWeekItemType", PersonWeekItemType.Report.toString());
                        intent.putExtra("weekInedxDay",DateUtil.dateToString(listDate.get(weekInedx).get(0),"yyyy-MM-dd"));

                        activity.startActivityForResult(intent, 1001);
                    }
                });
            }else if(pagePosition==1){
                 button.setVisibility(View.VISIBLE);
                // On Monday, this week's button creates plans and also passes the seven dates of
                // the week; on other days it creates reports.
                if (isMonday()) {
                    button.setText(getResources().getString(R.string.create_weekly_paper_plan_item));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);
                            intent.putExtra("PersonWeekItemType", PersonWeekItemType.Plan.toString());
                            intent.putStringArrayListExtra("dateList", getDateList(pagePosition));
                            intent.putExtra("weekInedxDay",DateUtil.dateToString(listDate.get(weekInedx).get(0),"yyyy-MM-dd"));

                            activity.startActivityForResult(intent, 1001);
                        }
                    });
                } else {
                    button.setText(getResources().getString(R.string.create_weekly_paper_item));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);
                            intent.putExtra("PersonWeekItemType", PersonWeekItemType.Report.toString());
                            intent.putExtra("weekInedxDay",DateUtil.dateToString(listDate.get(weekInedx).get(0),"yyyy-MM-dd"));

                            activity.startActivityForResult(intent, 1001);
                        }
                    });

                }
            }else if (pagePosition==2) {
                // Next week's button always creates plans and passes that week's seven dates.
                button.setVisibility(View.VISIBLE);
                button.setText(getResources().getString(R.string.create_weekly_paper_plan_item));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CreateWeeklyItemActivity.class);
                        intent.putExtra("PersonWeekItemType", PersonWeekItemType.Plan.toString());
                        intent.putStringArrayListExtra("dateList", getDateList(pagePosition));
                        intent.putExtra("weekInedxDay",DateUtil.dateToString(listDate.get(weekInedx).get(0),"yyyy-MM-dd"));

                        activity.startActivityForResult(intent, 1001);
                    }
                });
            }
        }

        /**
         * True only when today's getDay is 1 (Monday); Sunday (0) and every other day give false.
         */
        public boolean isMonday()throws Exception{

            Date date  = new Date();
            int usDate;
            int index =date.getDay();
            if(index ==0) {
                usDate = 0;
            } else if(index==1){
                usDate=1;
            }else{
                usDate=0;
            }
            return usDate==1;
        }
        /**
         * Returns seven strings for the page's week, Monday through Sunday, each from
         * DateUtil.dateToString without a pattern. If an exception occurs, the dates gathered so
         * far are returned.
         */
        private ArrayList<String> getDateList(int pagePosition){
            ArrayList<String>  listDate=new ArrayList<String>();
            try{
                ArrayList<Date>  dateList= list.get(pagePosition);
                Calendar rightNow = new GregorianCalendar();
                rightNow.setTime(dateList.get(0));
                listDate.add(DateUtil.dateToString(dateList.get(0)));
                // Six one-day steps after the Monday give Tuesday through Sunday.
                for (int i=0;i<6;i++)
                {
                    rightNow.add(Calendar.DAY_OF_MONTH, 1);
                    listDate.add(DateUtil.dateToString(rightNow.getTime()));
                }
                return listDate;
            }catch (Exception e){
                e.printStackTrace();
            }
            return listDate;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Equals the size of listDate, which is three weeks once initDate has run.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, because instantiateItem returns the
            // view.
            return view.equals(object);
        }

        /**
         * No pager state is saved or restored; pages are rebuilt and reloaded instead.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }


        /**
         * Number of upcoming getItemPosition calls that must still answer POSITION_NONE after a
         * refresh.
         */
        private int mChildCount = 0;

        /**
         * Setting the counter to the page count before the base call makes the next
         * getItemPosition calls report every live page as gone. The pager then destroys and
         * re-instantiates those pages, which reloads each week from the server.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // For example, after notifyDataSetChanged the counter is 3. The next three calls
            // return POSITION_NONE and bring it down to 0, after which the default answer is used.
            if ( mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }


        /**
         * Deletes one item by id through deleteWeekItem, showing a loading message. A true success
         * flag reloads all pages; anything else shows a failure toast.
         */
        private void deleteDailyPaper(final WeeklyItemPaper weeklyItemPaper){
            JSONObject parameters = new JSONObject();
            JsonHelper.setLong(parameters, "id",weeklyItemPaper.getId());
            ServiceInvokers serviceInvokers = new ServiceInvokers();
            serviceInvokers.invoke(activity, "deleteWeekItem", parameters,
                    getResources().getString(R.string.loading),
                    new SuccessCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try{
                               if(jsonObject.has("success")&&jsonObject.getBoolean("success")){
                                    weeklyPaperPagerAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.success_del_dailypaper));
                                }else{
                                   ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.fail_del_dailypaper));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.fail_del_dailypaper));
                            }

                        }
                    },
                    new FailureCallback() {
                        @Override
                        public void onFailure(Throwable throwable) {
                            ToastUtil.showToast(WeeklyPaperCreateActivity.this,0,getResources().getString(R.string.fail_del_dailypaper));
                        }
                    });
        }


    }

}

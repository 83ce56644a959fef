/*
 * Renders subordinates' weekly reports as list rows, one per WeeklyPaper, and shows a week header
 * button only on the first row of each run of equal week strings. Each getView builds the header
 * label from WeekOfYear. Placeholder weeks collapse to the header alone; real papers also get
 * name, avatar, summary, self score, numbered item subjects and comments. Clicks on the header,
 * name area, avatar and comment link start other activities with this row's paper. The adapter
 * holds the caller's list by reference, so the caller must call notifyDataSetChanged after
 * changing it.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.functions.report.CommentService;
import com.bradatro.oa.util.WeekOfYear;
import com.eltetec.functions.report.week.ImRatingBar;
import com.eltetec.functions.report.week.WeeklyPaper;
import com.eltetec.functions.report.week.WeeklyWorkShowActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.ContactDetailsActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

class DepartWeeklyAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The same ArrayList the owning activity appends to, so rows always reflect that list.
     */
    private ArrayList<WeeklyPaper> mData;
    private LayoutInflater inflater;
    private EltetecApplication application;

    public DepartWeeklyAdapter(Activity activity, ArrayList<WeeklyPaper> mData) {
        this.mData = mData;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The cast requires the host activity's application object to be a EltetecApplication.
        application = (EltetecApplication) activity.getApplication();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WeeklyPaper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are not stable when rows are inserted before
        // others.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so listeners and
        // appended item lines never carry over from another position.
        final View view = inflater.inflate(R.layout.activity_weekly_work_item, parent, false);
        final Button remark = (Button) view.findViewById(R.id.remark);

        final TextView name = (TextView) view.findViewById(R.id.name);

        final TextView coutent = (TextView) view.findViewById(R.id.coutent);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin);
        final LinearLayout linName = (LinearLayout) view.findViewById(R.id.linname);
        LinearLayout imRatingbarLin = (LinearLayout) view.findViewById(R.id.im_ratingbar_lin);
        ImRatingBar imRatingBar = (ImRatingBar) view.findViewById(R.id.imratingBar);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);

        // Any exception while filling the row, such as a week string WeekOfYear cannot parse, is
        // printed, and the partly filled row is still returned.
        try {
            final WeeklyPaper item = mData.get(position);
            String currentTime = item.getWeek();
            WeekOfYear weekOfYear = WeekOfYear.getWeekOfYear(item.getWeek());
            final StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("第")
                    .append(weekOfYear.getWeek())
                    .append("周  ");

            stringBuffer.append(DateUtil.dateToString(weekOfYear.getStartDate(), "M月dd"))
                    .append("~")
                    .append(DateUtil.dateToString(weekOfYear.getEndDate(), "M月dd"));

            // The header shows only where the week differs from the row above, and the absent
            // count is added only there; for weeks A, A, B it appears on rows 0 and 2.
            if (position == 0) {
                remark.setVisibility(View.VISIBLE);
                stringBuffer.append(" (").append(item.getAbsentCount()).append("人没写)");
            } else {
                String lastTime = mData.get(position - 1).getWeek();
                if (currentTime.equals(lastTime)) {
                    remark.setVisibility(View.GONE);
                } else {
                    remark.setVisibility(View.VISIBLE);
                    stringBuffer.append(" (").append(item.getAbsentCount()).append("人没写)");
                }
            }
            remark.setText(stringBuffer.toString());
            // Placeholder rows from the activity have allNotSubmite set: the header is forced
            // visible even under a row of the same week, the person area is hidden, " (无)" is
            // appended, and no click listeners are attached.
            if (item.isAllNotSubmite()) {
                linName.setVisibility(View.GONE);
                remark.setVisibility(View.VISIBLE);
                remark.setText(stringBuffer.toString() + "  (无)");
            } else {
                linName.setVisibility(View.VISIBLE);
                // 设置没写周报人员名单列表
                remark.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The absent-user screen receives the command name and week as a JSON
                            // string under "parms", and its title reuses this row's week label.
                            JSONObject parms = new JSONObject();
                            JsonUtil.setString(parms, "url", CmdUrl.getWeekAbsentUsers.name());
                            JsonUtil.setString(parms, "week", item.getWeek());

                            Intent intent = new Intent(activity, PapaerUnSubmiteUserActivity.class);
                            intent.putExtra("parms", parms.toString());
                            intent.putExtra("title", stringBuffer.toString() + "没写周报名单");
                            activity.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                linName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(activity, WeeklyWorkShowActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole paper is passed as a Serializable extra, so WeeklyPaper
                            // and everything it holds must stay serializable.
                            bundle.putSerializable("weeklyPaper", item);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });

                //设置 名字
                name.setText(item.getCreateUserName());
                // The avatar is requested by the author's global id and loaded into this row's
                // ImageView.
                application.getIconService().getIconLoader().requestIcon(item.getUserGlobalId(), icon);
                if (item.getSubmit()) {

                    //设置 是否提交了
                    coutent.setText("总结:" + item.getSummary());
                    imRatingbarLin.setVisibility(View.VISIBLE);
                    imRatingBar.setProgress(item.getSelfScore(), 20);

                } else {
                    // 没有提交周报 设置状态
                    imRatingbarLin.setVisibility(View.GONE);
                    coutent.setText(activity.getResources().getString(R.string.un_subit_weeklywork));
                }
                //添加计划和工作
                for (int i = 0; i < item.getItemPaperList().size(); i++) {
                    //只显示有标题的日志，否则不显示
                    if (!TextUtils.isEmpty(item.getItemPaperList().get(i).getSubject())) {
                        // Numbers come from the index in the full item list, so skipped blank
                        // subjects leave gaps: subjects at indices 0 and 2 show as "1." and "3.".
                        addView(String.valueOf(i + 1), item.getItemPaperList().get(i).getSubject(), item.getItemPaperList().get(i).getCreateTime(), linearLayout);
                    }
                }

                //头像点击事件
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, ContactDetailsActivity.class);
                        intent.putExtra("imNumber", item.getUserGlobalId());
                        activity.startActivity(intent);
                    }
                });
                // CommentService fills the comment area inside this row's view from the paper's
                // comment list.
                CommentService.newInstance(activity).setCommentView(activity, view, item.getDailyComments());
                TextView comment = (TextView) view.findViewById(R.id.comment);
                //周报评论组装

                comment.setVisibility(View.VISIBLE);

                //评论点击事件
                comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Exceptions from opening the comment screen are printed and otherwise
                            // ignored.
                            item.createCommetntActivity(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }


    /**
     * Appends one numbered line to the given container, showing the creation time as M/dd HH:mm
     * only when time is not null.
     */
    public void addView(String key, String value, Date time, LinearLayout linearLayout) {
        // Inflated with a null parent, so the root's layout parameters from im_textview are not
        // applied and the container's defaults are used.
        LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.im_textview, null);
        TextView index = (TextView) lin.findViewById(R.id.index);
        TextView coutent = (TextView) lin.findViewById(R.id.coutent);
        TextView createTime = (TextView) lin.findViewById(R.id.create_time);
        index.setText(key + ".");
        coutent.setText(value + "　　　　　　");
        if(time!=null){
            createTime.setVisibility(View.VISIBLE);
            createTime.setText(DateUtil.dateToString(time,"M/dd HH:mm"));
        }else{
            createTime.setVisibility(View.GONE);
        }
        linearLayout.addView(lin);

    }
}

/*
 * Shows the weekly report passed in the "weeklyPaper" extra. The title shows the author, the week
 * number and the date range. A list header shows the summary, score, submit time, numbered item
 * subjects and comments, and below it sits that week's daily papers, fetched from the server.
 * initView builds all of this and runs again when the comment screen returns a new comment.
 * addTopView builds the header, loadDailyPaper fills mData asynchronously and notifies the
 * adapter, and selfPaper decides whether the comment button shows.
 */
package com.eltetec.functions.report.week;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.functions.report.Comment;
import com.eltetec.functions.report.CommentService;
import com.eltetec.functions.report.DailyPaprtPublicAdapter;
import com.eltetec.functions.report.DepartDailyPaper;
import com.bradatro.oa.util.WeekOfYear;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class WeeklyWorkShowActivity extends BaseActivity {

    private ListView listView;
    private DailyPaprtPublicAdapter adapter;
    private ArrayList<DepartDailyPaper> mData;
    private WeeklyPaper weeklyPaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (!getIntent().hasExtra("weeklyPaper")) {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            // A failed cast or later error lands in the catch below, which only logs it.
            weeklyPaper = (WeeklyPaper) getIntent().getSerializableExtra("weeklyPaper");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() throws Exception {
        setContentView(R.layout.activity_show_weekly_work);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The parsed week supplies the number and the dates, giving a title such as name + " 第12周
        // " + start + "~" + end, with dates in "M月dd" form.
        WeekOfYear weekOfYear = WeekOfYear.getWeekOfYear(weeklyPaper.getWeek());

        StringBuffer buffer = new StringBuffer();
        // With no name, the title begins with the space before "第".
        if (!TextUtils.isEmpty(weeklyPaper.getCreateUserName())) {
            buffer.append(weeklyPaper.getCreateUserName());

        }
        buffer.append(" 第")
                .append(weekOfYear.getWeek())
                .append("周  ");
        buffer.append(DateUtil.dateToString(weekOfYear.getStartDate(), "M月dd"));
        buffer.append("~");
        buffer.append(DateUtil.dateToString(weekOfYear.getEndDate(), "M月dd"));

        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(buffer.toString());
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText(getResources().getString(R.string.weekly_daily_paper));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        // Each run makes a new list and adapter, so rebuilding after a comment starts the daily
        // list empty and fetches it again.
        mData = new ArrayList<DepartDailyPaper>();
        adapter = new DailyPaprtPublicAdapter(this, mData);
        // The header is added before setAdapter, an order that older ListView versions require.
        addTopView();
        listView.setAdapter(adapter);
        loadDailyPaper();

    }

    private void loadDailyPaper() throws Exception {
        JSONObject params = new JSONObject();
        JsonUtil.setString(params, "week", weeklyPaper.getWeek());
        // The userId key is left out when the paper has no creator id.
        if (!TextUtils.isEmpty(weeklyPaper.getCreateUserId())) {
            JsonUtil.setString(params, "userId", weeklyPaper.getCreateUserId());
        }
        Invoke invoke = new Invoke(this);
        invoke.getEntCommandCall().jsonInvoke(CmdUrl.getWeekDailyItems, params, new SuccessCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject ret) {
                try {
                    ArrayList<DepartDailyPaper> temp = JsonUtil.getDepartDailyPapers(ret, weeklyPaper.getCreateUserId(), weeklyPaper.getCreateUserName(), "", weeklyPaper.getUserGlobalId());
                    // Appends instead of replacing, so it relies on mData being a new list from
                    // this initView run.
                    mData.addAll(temp);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new FailureCallback() {
            // A failed request leaves the daily list empty and shows nothing.
            @Override
            public void onFailure(Throwable e) {

            }
        });
    }


    /**
     * True only when the paper's global id is present and equals the logged-in user's company
     * account id.
     */
    public boolean selfPaper() throws Exception {
        String userGlobalId = application.getUserPreference().getUserInfo()
                .getCompanyAccountId();
        // A paper with no userGlobalId is not treated as the user's own.
        return weeklyPaper.getUserGlobalId() != null && weeklyPaper.getUserGlobalId().equals(userGlobalId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, and super is called only in that case.
        if (resultCode == RESULT_OK) {
            try {
                // 0x65 matches the code used by WeeklyPaper.createCommetntActivity.
                if (requestCode == 0x65) {
                    if (data.hasExtra("comment")) {
                        Comment comment = (Comment) data.getSerializableExtra("comment");
                        // A comment without a refId is dropped.
                        if (comment != null && !TextUtils.isEmpty(comment.getRefId())) {
                            weeklyPaper.getDailyComments().add(comment);
                            // Rebuilds the whole screen to show the added comment, which also
                            // fetches the daily papers again.
                            initView();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addTopView() throws Exception {
        View view = getLayoutInflater().inflate(R.layout.weekly_work_show_topview, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin);
        TextView summary = (TextView) view.findViewById(R.id.content);
        TextView submitTime = (TextView) view.findViewById(R.id.submitTime);
        LinearLayout rel = (LinearLayout) view.findViewById(R.id.rel);

        // The score is read only for submitted papers.
        if (weeklyPaper.getSubmit()) {
            rel.setVisibility(View.VISIBLE);
            summary.setText("本周总结:  " + (TextUtils.isEmpty(weeklyPaper.getSummary()) ? "" : weeklyPaper.getSummary()));
            ((ImRatingBar) view.findViewById(R.id.imratingBar)).setProgress(weeklyPaper.getSelfScore(), 20);

        } else {
            rel.setVisibility(View.GONE);
            summary.setText("周报未提交");
        }
        // The submit time is shown whenever one is set, whatever the submit flag says.
        if (weeklyPaper.getSubmitTime() != null) {
            submitTime.setVisibility(View.VISIBLE);
            submitTime.setText("提交时间:  " + DateUtil.dateToString(weeklyPaper.getSubmitTime(), "M月d日 HH:mm"));
        } else {
            submitTime.setVisibility(View.GONE);
        }

        // Numbers come from the list position, so an empty subject leaves a gap: subjects A, "", B
        // are numbered 1 and 3.
        for (int i = 0; i < weeklyPaper.getItemPaperList().size(); i++) {
            if (!TextUtils.isEmpty(weeklyPaper.getItemPaperList().get(i).getSubject())) {
                addView(String.valueOf(i + 1), weeklyPaper.getItemPaperList().get(i).getSubject(), weeklyPaper.getItemPaperList().get(i).getCreateTime(), linearLayout);
            }
        }

        CommentService.newInstance(this).setCommentView(this, view, weeklyPaper.getDailyComments(), false);
        TextView comment = (TextView) view.findViewById(R.id.comment);
        // On the user's own paper the comment button shows only when comments exist; on anyone
        // else's paper it always shows.
        if (selfPaper()) {
            if (weeklyPaper.getDailyComments() != null && weeklyPaper.getDailyComments().size() > 0) {
                comment.setVisibility(View.VISIBLE);
            } else {
                comment.setVisibility(View.GONE);
            }
        } else {
            comment.setVisibility(View.VISIBLE);
        }
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    weeklyPaper.createCommetntActivity(WeeklyWorkShowActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The header is added once per initView run, on that run's new list view.
        listView.addHeaderView(view);
    }

    public void addView(String key, String value, Date time, LinearLayout linearLayout) {
        LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.im_textview, null);
        TextView index = (TextView) lin.findViewById(R.id.index);
        TextView coutent = (TextView) lin.findViewById(R.id.coutent);
        TextView createTime = (TextView) lin.findViewById(R.id.create_time);
        index.setText(key + ".");
        coutent.setText(value + "　　　　　　");
        // A null time hides the time view.
        if (time != null) {
            createTime.setVisibility(View.VISIBLE);
            createTime.setText(DateUtil.dateToString(time, "M月d日 HH:mm"));
        } else {
            createTime.setVisibility(View.GONE);
        }
        linearLayout.addView(lin);
    }
}

/*
 * Fills a list with department daily reports, one row per DepartDailyPaper. Each row shows the
 * report's date with its weekday and a numbered line for each non-empty DailyPaper entry. It also
 * shows the comments, rendered by CommentService, and a comment button. Whether that button
 * appears depends on whether the report belongs to the logged-in company account, which selfPaper
 * checks. Any exception while filling a row is printed, and the partly filled row is still
 * returned.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.CommentService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.model.DailyPaper;
import com.bradatro.oa.model.DepartDailyPaper;

import java.util.ArrayList;
import java.util.Date;

public class DailyPaprtPublicAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;

    private ArrayList<DepartDailyPaper> mData;

    public DailyPaprtPublicAdapter(Activity activity, ArrayList<DepartDailyPaper> mData) {
        super();
        this.mData = mData;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Compares the report owner's id with the current company account id held by OaApplication. A
     * null imNumber throws a NullPointerException, which getView catches, leaving the comment
     * button's visibility as inflated.
     */
    public boolean selfPaper(String imNumber) throws Exception {
        OaApplication app = (OaApplication) activity.getApplication();
        String userGlobalId = app.getCompanyAccountMgr().getCompanyAccountId();
        return imNumber.equals(userGlobalId);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DepartDailyPaper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated every time rather than reusing convertView. addView only appends
        // lines to the lin layout, so a recycled row would keep the lines of the report it showed
        // before.
        convertView = inflater.inflate(R.layout.activity_daily_paper_public_adapter_item, parent, false);
        TextView tv_time = (TextView) convertView.findViewById(R.id.name);
        final LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.lin);
        try {
            final DepartDailyPaper item = mData.get(position);
            String currentTime = DateUtil.getTimeAndWeek(item.getCreateTime().getTime(), "M月dd日");
            tv_time.setText(currentTime);
            // Numbering follows the list index, including entries that are skipped. If the second
            // of three entries is empty, the row shows lines "1." and "3.".
            for (int i = 0; i < item.getDailyPapers().size(); i++) {
                if (!TextUtils.isEmpty(((DailyPaper) item.getDailyPapers().get(i)).getContent()))
                    addView(String.valueOf(i + 1) + "", ((DailyPaper) item.getDailyPapers().get(i)).getContent(), ((DailyPaper) item.getDailyPapers().get(i)).getCreateTime(), linearLayout);
            }
            CommentService.newInstance(activity).setCommentView(activity, convertView, item.getDailyComments());

            final TextView comment = (TextView) convertView.findViewById(R.id.comment);
            // On the user's own report, the comment button appears only when comments already
            // exist. On anyone else's report it is always shown, so they can comment.
            if (selfPaper(item.getUserGlobalId())) {
                if (item.getDailyComments() == null || item.getDailyComments().size() == 0) {
                    comment.setVisibility(View.GONE);
                } else {
                    comment.setVisibility(View.VISIBLE);
                }
            } else {
                comment.setVisibility(View.VISIBLE);
            }

            // The listener captures this row's item, so tapping opens the comment screen for that
            // specific report.
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.createCommetntActivity(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Builds one im_textview line: "key." as the index, then the content followed by six
     * ideographic spaces. A non-null time is shown as "M月d日 HH:mm", and a null time hides that
     * view. The line is appended to the given layout.
     */
    public void addView(String key, String value, Date time, LinearLayout linearLayout) {
        LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.im_textview, null);
        TextView index = (TextView) lin.findViewById(R.id.index);
        TextView coutent = (TextView) lin.findViewById(R.id.coutent);
        TextView createTime = (TextView) lin.findViewById(R.id.create_time);
        index.setText(key + ".");
        coutent.setText(value + "　　　　　　");

        if (time != null) {
            createTime.setVisibility(View.VISIBLE);
            createTime.setText(DateUtil.dateToString(time, "M月d日 HH:mm"));
        } else {
            createTime.setVisibility(View.GONE);
        }
        linearLayout.addView(lin);
    }
}

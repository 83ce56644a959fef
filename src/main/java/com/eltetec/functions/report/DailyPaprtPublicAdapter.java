/*
 * Renders a list of department daily reports, one row per report. Each row shows the report's
 * date, then one numbered line per non-empty entry built by addView. A comment area is filled by
 * CommentService, and a comment button's visibility depends on selfPaper deciding whether the
 * report belongs to the signed-in user. Clicking the button hands off to the item's own
 * createCommetntActivity.
 */
package com.eltetec.functions.report;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 日报列表adapter
 * 
 */
public class DailyPaprtPublicAdapter extends BaseAdapter {

	/**
	 * Keeps the caller's list reference, so items the caller appends appear after
	 * notifyDataSetChanged.
	 */
	public DailyPaprtPublicAdapter(Activity activity,
			ArrayList<DepartDailyPaper> data) {
		this.mData = data;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	private Activity activity;
	private ArrayList<DepartDailyPaper> mData;
	private LayoutInflater inflater;

	/**
	 * 判断是否是自己的日报
	 */
	public boolean selfPaper(String imNumber) throws Exception {
		// Compares the report owner's id against the logged-in user's company account id. A null
		// imNumber throws NullPointerException, which getView's catch absorbs.
		EltetecApplication application = (EltetecApplication) activity
				.getApplication();
		String userGlobalId = application.getUserPreference().getUserInfo()
				.getCompanyAccountId();
		if (imNumber.equals(userGlobalId)) {
			return true;
		} else {
			return false;
		}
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
		// A fresh row is inflated on every call rather than reusing convertView, so the lin
		// container starts empty and addView lines never stack onto a previous row's entries.
		View view = inflater.inflate(
				R.layout.activity_daily_paper_public_adapter_item, parent,
				false);
		TextView name = (TextView) view.findViewById(R.id.name);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin);
		try {
			final DepartDailyPaper item = mData.get(position);

			String currentTime = DateUtil.getTimeAndWeek(item.getCreateTime()
					.getTime(), "M月dd日");
			name.setText(currentTime);
			// Numbers come from the position in the full list, so skipped empty entries leave
			// gaps: entries "a", "", "c" are shown as 1 and 3.
			for (int i = 0; i < item.getDailyPapers().size(); i++) {
				if (TextUtils.isEmpty(item.getDailyPapers().get(i).getContent())) {
				} else {
					addView(String.valueOf((i + 1)), item.getDailyPapers()
							.get(i).getContent(), item.getDailyPapers().get(i)
							.getCreateTime(), linearLayout);
				}
			}
			CommentService.newInstance(activity).setCommentView(activity, view,
					item.getDailyComments());
			TextView comment = (TextView) view.findViewById(R.id.comment);
			// The owner sees the comment button only once comments exist; anyone else always sees
			// it.
			if (selfPaper(item.getUserGlobalId())) {
				if (item.getDailyComments() == null
						|| item.getDailyComments().size() == 0) {
					comment.setVisibility(View.GONE);
				} else {
					comment.setVisibility(View.VISIBLE);
				}
			} else {
				comment.setVisibility(View.VISIBLE);
			}
			// The listener captures the final item, so each row opens comments for its own report.
			comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item.createCommetntActivity(activity);
				}
			});
		} catch (Exception e) {
			// Any failure, such as a null createTime or dailyPapers list, leaves the partly filled
			// row to be returned as is.
			e.printStackTrace();
		}

		return view;
	}

	public void addView(String key, String value, Date time,
			LinearLayout linearLayout) {
		LinearLayout lin = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.im_textview, null);
		TextView index = (TextView) lin.findViewById(R.id.index);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView createTime = (TextView) lin.findViewById(R.id.create_time);
		index.setText(key + ".");
		coutent.setText(value + "　　　　　　");
		// Entries without a time hide the time field instead of showing stale text.
		if (time != null) {
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil.dateToString(time, "M月d日 HH:mm"));
		} else {
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(lin);
	}
}

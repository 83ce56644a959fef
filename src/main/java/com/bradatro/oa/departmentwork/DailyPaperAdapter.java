/*
 * List adapter for departmental daily reports, grouped under one header button per day. getView
 * inflates a new activity_weekly_work_item row for every position and ignores convertView. It
 * compares each entry's day label with the previous entry's to decide whether to show the header
 * and its absent count. Entries flagged all-not-submitted show only a "(无)" header. Other entries
 * get author, department, numbered report lines and existing comments, and taps that open the
 * absent-user list, contact details and the comment screen.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.model.DepartDailyPaper;
import com.bradatro.platform.service.JsonHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

class DailyPaperAdapter extends BaseAdapter {
	// 自定义Adapter需要继承BaseAdapter类
	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in; the adapter does not copy it.
	 */
	private ArrayList<DepartDailyPaper> mData;
	private Activity activity;

	@SuppressWarnings("unchecked")
	public DailyPaperAdapter(Activity activity, ArrayList<DepartDailyPaper> data) {
		this.mData = data;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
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
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义控件
		convertView = inflater.inflate(R.layout.activity_weekly_work_item,parent,false);
		Button remark = (Button) convertView.findViewById(R.id.remark);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView coutent = (TextView) convertView.findViewById(R.id.coutent);
		LinearLayout linearLayout = (LinearLayout) convertView
				.findViewById(R.id.lin);
		LinearLayout linName = (LinearLayout) convertView
				.findViewById(R.id.linname);
		try {
			final DepartDailyPaper item = mData.get(position);
			StringBuffer buffer = new StringBuffer();
			// The "M/dd" day label is used both for display and to compare adjacent rows.
			String currentTime = DateUtil.getTimeAndWeek(item
					.getCreateTime().getTime(),"M/dd");
			buffer.append(currentTime);
			// The first row always shows the header; later rows show it only when their day label
			// differs from the previous row's, so a day gets a single header only when its entries
			// are adjacent.
			if (position == 0) {
				remark.setVisibility(View.VISIBLE);

				// The absent count follows in parentheses, e.g. label then " (2人没写)".
				buffer.append(" (").append(item.getAbsentCount()).append("人没写)");

			} else {
				String lastTime = DateUtil.getTimeAndWeek(mData.get(
						position - 1).getCreateTime().getTime(),"M/dd");
				
				if (currentTime.equals(lastTime)) {
					remark.setVisibility(View.GONE);
				} else {
					remark.setVisibility(View.VISIBLE);
					buffer.append(" (").append(item.getAbsentCount()).append("人没写)");
				}
			}
			remark.setText(buffer.toString());

			// This branch overrides the grouping choice above: the header is forced on with "(无)",
			// the author block is hidden, and no listeners are attached.
			if(item.isAllNotSubmite()){
				linName.setVisibility(View.GONE);
				remark.setVisibility(View.VISIBLE);
				remark.setText(currentTime+"  (无)");
			}else{
				linName.setVisibility(View.VISIBLE);
				
				remark.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							JSONObject parms = new JSONObject();
							// The url and the yyyy-MM-dd date are passed as a JSON string in the
							// "parms" extra, together with a title built from the day label.
							JsonHelper.setString(parms, "url", "getDailyAbsentUsers");
							JsonHelper.setString(parms, "date", DateUtil.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
							Intent intent = new Intent(activity,PapaerUnSubmiteUserActivity.class);
							intent.putExtra("parms", parms.toString());
							intent.putExtra("title", currentTime+"没写日报名单");
							activity.startActivity(intent);
						} catch (Exception e) {
							e .printStackTrace();
						}
					}
				});
				name.setText(item.getCreateUserName());
				IconLoader.getInstace(activity).RequestIcon(activity,
						item.getUserGlobalId(), icon);
				coutent.setText(item.getDepartment());
				// Numbering follows list position, so reports with empty content are skipped but
				// still use up a number.
				for (int i = 0; i < item.getDailyPapers().size(); i++) {
					if (!TextUtils.isEmpty(item.getDailyPapers().get(i)
							.getContent())) {
						addView(String.valueOf(i + 1), item.getDailyPapers()
								.get(i).getContent(), item.getDailyPapers()
								.get(i).getCreateTime(), linearLayout);
					}
				}
				icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								ContactDetailsActivity.class);
						intent.putExtra("imNumber", item.getUserGlobalId());
						activity.startActivity(intent);
					}
				});
				// 评论
				CommentService.newInstance(activity).setCommentView(activity,
						convertView, item.getDailyComments());
				// The comment button appears only for entries that were submitted; tapping it
				// calls createCommetntActivity on the entry.
				TextView comment = (TextView) convertView
						.findViewById(R.id.comment);
				comment.setVisibility(View.VISIBLE);
				comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						item.createCommetntActivity(activity);
					}
				});
			}
			

		} catch (Exception e) {
			// Any exception while binding is printed and the partly filled row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Builds one report line from im_textview with an "N." index and an optional "M/dd HH:mm"
	 * time; unlike the reply screen, it has no tag icon.
	 */
	public void addView(String key, String value, Date time,
			LinearLayout linearLayout) {
		LinearLayout l = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.im_textview, null);
		TextView index = (TextView) l.findViewById(R.id.index);
		TextView coutent = (TextView) l.findViewById(R.id.coutent);
		TextView createTime = (TextView) l.findViewById(R.id.create_time);
		index.setText(key + ".");
		coutent.setText(value + "　　　　　　");
		if (time != null) {
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil.dateToString(time, "M/dd HH:mm"));
		} else {
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(l);
	}
}

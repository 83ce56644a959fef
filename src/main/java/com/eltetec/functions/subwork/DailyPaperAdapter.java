/*
 * Binds a list of DepartDailyPaper entries to rows of activity_weekly_work_item, inflating a new
 * row on each getView call. A date header button appears on the first row and wherever an item's
 * "M/dd" label differs from the previous item's, so same-day items must be adjacent in mData. The
 * header shows the absent count and opens PapaerUnSubmiteUserActivity with a JSON request for that
 * day. An item flagged all-not-submitted collapses to the header with "(无)". Any other item shows
 * its author, avatar, department, numbered lines from addView and its comments.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.functions.report.CommentService;
import com.eltetec.functions.report.DepartDailyPaper;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.ContactDetailsActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

class DailyPaperAdapter extends BaseAdapter {
	private ArrayList<DepartDailyPaper> mData;
	private Activity activity;
	private EltetecApplication application;
	private LayoutInflater inflater;

	public DailyPaperAdapter(Activity activity, ArrayList<DepartDailyPaper> list) {
		this.mData = list;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		// The cast requires the host activity's application to be an EltetecApplication; any other
		// type throws ClassCastException when the adapter is built.
		application = (EltetecApplication) activity.getApplication();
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
		// The position is returned as the id, so ids shift whenever items are inserted or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is discarded and a fresh row is inflated every time, because addView only
		// appends, and a recycled row would still hold the lines added to lin for an earlier item.
		convertView = inflater.inflate(R.layout.activity_weekly_work_item,
				parent, false);
		final Button remark = (Button) convertView.findViewById(R.id.remark);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView coutent = (TextView) convertView.findViewById(R.id.coutent);
		LinearLayout linearLayout = (LinearLayout) convertView
				.findViewById(R.id.lin);
		LinearLayout linName = (LinearLayout) convertView
				.findViewById(R.id.linname);
		try {
			final DepartDailyPaper item = mData.get(position);
			StringBuffer remarkContent = new StringBuffer();
			// currentTime is both the header label and the key compared with the previous item;
			// two papers created on the same day give equal labels, so only the first shows a
			// header.
			String currentTime = DateUtil.getTimeAndWeek(item.getCreateTime()
					.getTime(), "M/dd");
			remarkContent.append(currentTime);
			// 第一个日报岗位显示今天日报
			if (position == 0) {
				remark.setVisibility(View.VISIBLE);
				remarkContent.append(" (").append(item.getAbsentCount()).append(
						"人没写)");
			} else {
				// 上一个日报时间
				String lastTime = DateUtil.getTimeAndWeek(mData.get(
						position - 1).getCreateTime().getTime(), "M/dd");
				// 当前日报时间和上一个相同
				if (currentTime.equals(lastTime)) {
					// Only the immediate predecessor is compared, so two same-day items separated
					// by another day each get their own header.
					remark.setVisibility(View.GONE);
				} else {
					remark.setVisibility(View.VISIBLE);
					remarkContent.append(" (").append(item.getAbsentCount())
							.append("人没写)");
				}
			}
			remark.setText(remarkContent.toString());

			// This check runs after the grouping above and overrides it: an all-not-submitted item
			// always shows a header reading the label plus "(无)", and that header gets no click
			// listener.
			if (item.isAllNotSubmite()) {
				linName.setVisibility(View.GONE);
				remark.setVisibility(View.VISIBLE);
				remark.setText(currentTime + "  (无)");
			} else {
				linName.setVisibility(View.VISIBLE);
				remark.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject object = new JSONObject();
							// The request names the command by its enum constant name and gives
							// the day as yyyy-MM-dd; the target activity receives it as the string
							// extra "parms".
							JsonUtil.setString(object, "url", CmdUrl.getDailyAbsentUsers.name());
							JsonUtil.setString(object, "date", DateUtil.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
							Intent intent = new Intent(activity,
									PapaerUnSubmiteUserActivity.class);
							intent.putExtra("parms", object.toString());
							intent.putExtra("title", currentTime + "没写日报名单");
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				name.setText(item.getCreateUserName());

				application.getIconService().getIconLoader().requestIcon(
						item.getUserGlobalId(), icon);

				coutent.setText(item.getDepartment());

				for (int i = 0; i < item.getDailyPapers().size(); i++) {
					if (!TextUtils.isEmpty(item.getDailyPapers().get(i)
							.getContent())) {
						addView(String.valueOf((i + 1)), item.getDailyPapers()
								.get(i).getContent(), 
								item.getDailyPapers()
								.get(i).getCreateTime(), 
								linearLayout);
					}
				}
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								ContactDetailsActivity.class);
						intent.putExtra("imNumber", item.getUserGlobalId());
						activity.startActivity(intent);
					}
				});
				
				//评论
				CommentService.newInstance(activity).setCommentView(activity, convertView,
						item.getDailyComments());
				//发表评论
				TextView comment = (TextView) convertView.findViewById(R.id.comment);
				// The add-comment button is made visible only in this branch, so all-not-submitted
				// items keep whatever visibility the layout gives it.
				comment.setVisibility(View.VISIBLE);
				
				comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						item.createCommetntActivity(activity);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A binding failure is printed, and the partly filled row is still returned so the list
		// keeps its row count.
		return convertView;
	}

	public void addView(String index, String text, Date createTime, LinearLayout linearLayout) {
		LinearLayout line = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.im_textview, null);
		TextView indexs = (TextView) line.findViewById(R.id.index);
		TextView coutent = (TextView) line.findViewById(R.id.coutent);
		TextView create_time = (TextView) line.findViewById(R.id.create_time);
		indexs.setText(index + ".");
		coutent.setText(text + "　　　　　　");
		if(createTime != null){
			create_time.setVisibility(View.VISIBLE);
			create_time.setText(DateUtil.dateToString(createTime, "M/dd HH:mm"));
		}else{
			create_time.setVisibility(View.GONE);
		}
		linearLayout.addView(line);
	}
}

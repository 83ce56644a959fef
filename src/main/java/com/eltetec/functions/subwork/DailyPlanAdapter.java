/*
 * Binds DepartDailyPlan entries to rows of activity_weekly_work_item, inflating a new row per
 * getView call. A date header button appears on the first row and wherever an item's "M/dd" label
 * differs from the previous item's, and it shows the count of people without a plan. For items
 * with plans, the header opens PapaerUnSubmiteUserActivity with a request for that day's plan
 * absentees. Items flagged all-not-submitted collapse to the header with "(无)". Other items list
 * their author, avatar, department and each plan with its state through addView. Comments and the
 * add-comment button are set up for every item, whichever branch it took.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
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
import com.eltetec.functions.report.DepartDailyPlan;
import com.eltetec.functions.report.Plan;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.ContactDetailsActivity;

import java.util.ArrayList;

import org.json.JSONObject;

class DailyPlanAdapter extends BaseAdapter {
	private ArrayList<DepartDailyPlan> mData;
	private Activity activity;
	private EltetecApplication application;
	private LayoutInflater inflater;

	public DailyPlanAdapter(Activity activity,
			ArrayList<DepartDailyPlan> mData) {
		this.mData = mData;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		application = (EltetecApplication) activity.getApplication();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public DepartDailyPlan getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are never reused, because addView appends into lin and a recycled row would keep
		// the previous item's plans.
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
			final DepartDailyPlan item = mData.get(position);
			StringBuffer remarkContent = new StringBuffer();
			// The label groups rows by day: two plans created the same day yield equal labels, so
			// only the first shows the header with its count.
			String currentTime = DateUtil.getTimeAndWeek(item.getCreateTime()
					.getTime(), "M/dd");
			remarkContent.append(currentTime);
			// 第一个日计划岗位显示今天日计划
			if (position == 0) {
				remark.setVisibility(View.VISIBLE);
				remarkContent.append(" (").append(item.getAbsentCount()).append(
						"人没写)");
			} else {
				// 上一个日计划时间
				String lastTime = DateUtil.getTimeAndWeek(mData.get(
						position - 1).getCreateTime().getTime(), "M/dd");
				// 当前日计划时间和上一个相同
				if (currentTime.equals(lastTime)) {
					// Grouping looks only one row back, so it depends on mData being ordered by
					// day.
					remark.setVisibility(View.GONE);
				} else {
					remark.setVisibility(View.VISIBLE);
					remarkContent.append(" (").append(item.getAbsentCount())
							.append("人没写)");
				}
			}
			remark.setText(remarkContent.toString());

			// This is checked after grouping, so an all-not-submitted item always shows its header
			// with "(无)", and that header gets no click listener.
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
							// The request uses the plan-absentee command, with the day as
							// yyyy-MM-dd, and is passed in the "parms" extra.
							JsonUtil.setString(object, "url", CmdUrl.getDailyPlanAbsentUsers.name());
							JsonUtil.setString(object, "date", DateUtil.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
							Intent intent = new Intent(activity,
									PapaerUnSubmiteUserActivity.class);
							intent.putExtra("parms", object.toString());
							intent.putExtra("title", currentTime + "没写日计划名单");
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

				for (int i = 0; i < item.getDailyPlans().size(); i++) {
					if (item.getDailyPlans().get(i) != null && item.getDailyPlans().get(i).getId() != null)
						addView(String.valueOf(i + 1), item.getDailyPlans().get(i), linearLayout);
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
			}
			// 添加日计划评论
			CommentService.newInstance(activity).setCommentView(activity, convertView,
					item.getDailyComments());

			// The comment list and the add-comment button sit outside the if/else, so
			// all-not-submitted items get them too.
			TextView comment = (TextView) convertView.findViewById(R.id.comment);
			comment.setVisibility(View.VISIBLE);
			comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exceptions from opening the comment screen are swallowed without logging.
					try {
						item.createCommetntActivity(activity);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Binding failures are printed, and the row is returned as filled so far.
		return convertView;
	}

	public void addView(String index, Plan text, LinearLayout linearLayout) {
		LinearLayout line = (LinearLayout) activity
				.getLayoutInflater().inflate(R.layout.im_textview, null);
		TextView indexs = (TextView) line.findViewById(R.id.index);
		TextView coutent = (TextView) line.findViewById(R.id.coutent);
		TextView create_time = (TextView) line.findViewById(R.id.create_time);

		indexs.setText(index + ".");
		// Each line reads the plan title followed by its state name in parentheses, padded with
		// ideographic spaces.
		coutent.setText(text.getTitle() + " (" + text.getPlanStateName() + ")"
				+ "　　　　　　");
		
		// The time shown is the plan's creation date, and the time view is hidden when that date
		// is null.
		if (text.getCreateDate() != null) {
			create_time.setVisibility(View.VISIBLE);
			create_time.setText(DateUtil.dateToString(text.getCreateDate(), "M/dd HH:mm"));
		} else {
			create_time.setVisibility(View.GONE);
		}
		linearLayout.addView(line);
	}
}

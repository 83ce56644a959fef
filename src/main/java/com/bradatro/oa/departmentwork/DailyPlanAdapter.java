/*
 * List adapter for departmental daily plans, built the same way as the daily-report adapter: a new
 * row per position and a day header driven by comparing adjacent day labels. The absent-user link
 * asks for getDailyPlanAbsentUsers. Each plan line shows the plan's title with its state, and null
 * plans or plans without an id are skipped. The comment rows and the comment button are set up for
 * every entry, including all-not-submitted ones.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Intent;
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
import com.bradatro.oa.model.DepartDailyPlan;
import com.bradatro.oa.model.Plan;
import com.bradatro.oa.util.LogUtil;
import com.bradatro.platform.service.JsonHelper;

import java.util.ArrayList;

import org.json.JSONObject;

class DailyPlanAdapter extends BaseAdapter {
	// 自定义Adapter需要继承BaseAdapter类
	private LayoutInflater inflater;
	private ArrayList<DepartDailyPlan> mData;
	private Activity activity;

	@SuppressWarnings("unchecked")
	public DailyPlanAdapter(Activity activity, ArrayList<DepartDailyPlan> data) {
		this.mData = data;
		this.activity = activity;
		// Inflater comes from the activity, so rows use its theme.
		this.inflater = LayoutInflater.from(activity);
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
			final DepartDailyPlan item = mData.get(position);
			StringBuffer buffer = new StringBuffer();
			String currentTime = DateUtil.getTimeAndWeek(item
					.getCreateTime().getTime(),"M/dd");
			buffer.append(currentTime);
			// First row always shows the header; later rows only when the day label changes from
			// the previous entry.
			if (position == 0) {
				remark.setVisibility(View.VISIBLE);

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

			// All-not-submitted entries hide the author block and show "(无)"; the comment setup
			// below still runs for them.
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
							// Same launch as for daily reports, but with the plan endpoint and a
							// "没写日计划名单" title.
							JsonHelper.setString(parms, "url", "getDailyPlanAbsentUsers");
							JsonHelper.setString(parms, "date", DateUtil.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
							Intent intent = new Intent(activity,PapaerUnSubmiteUserActivity.class);
							intent.putExtra("parms", parms.toString());
							intent.putExtra("title", currentTime+"没写日计划名单");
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
				// Null plans or plans without an id are skipped, but numbering still follows list
				// position: if the first plan is skipped, the next one is numbered 2.
				for (int i = 0; i < item.getDailyPlans().size(); i++) {
					if (item.getDailyPlans().get(i) == null
							|| item.getDailyPlans().get(i).getId() == null) {
						continue;
					}
					addView(String.valueOf(i + 1), item.getDailyPlans().get(i),
							linearLayout);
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
			}
			
			

			// 评论
			CommentService.newInstance(activity).setCommentView(activity,
					convertView, item.getDailyComments());
			// Runs outside the all-not-submitted check, so every entry gets the comment rows and
			// the button.
			TextView comment = (TextView) convertView
					.findViewById(R.id.comment);
			comment.setVisibility(View.VISIBLE);
			comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exceptions from opening the comment screen are logged so they don't escape
					// the click handler.
					try {
						item.createCommetntActivity(activity);
					} catch (Exception e) {
						LogUtil.print(e);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void addView(String key, Plan plan, LinearLayout linearLayout) {
		LinearLayout l = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.im_textview, null);
		TextView index = (TextView) l.findViewById(R.id.index);
		TextView coutent = (TextView) l.findViewById(R.id.coutent);
		TextView createTime = (TextView) l.findViewById(R.id.create_time);
		index.setText(key + ".");
		// Shows the title followed by the state name in parentheses, e.g. title "Report" and state
		// "Done" give "Report (Done)", then full-width padding.
		coutent.setText(plan.getTitle() + " (" + plan.getPlanStateName()
				+ ")　　　　　　");
		// The time comes from the plan's create date and is hidden when that date is null.
		if (plan.getCreateDate() != null) {
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil
					.dateToString(plan.getCreateDate(), "M/dd HH:mm"));
		} else {
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(l);
	}


}

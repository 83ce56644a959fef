/*
 * Binds DepartDailyPaper entries to rows of activity_weekly_work_item, inflating a new row for
 * every position. A date header button carries only the "M/dd" label, with no absent count and no
 * "(无)" marker. It appears on the first row and wherever an item's label differs from its
 * predecessor's, so same-day items must be adjacent. Items not flagged all-not-submitted show
 * author, avatar, department, numbered non-empty papers via addView and comments. For those items
 * the header opens PapaerUnSubmiteUserActivity for that day.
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

class DailyPaperAdapterByPerson extends BaseAdapter{
	private ArrayList<DepartDailyPaper> mData;
	private Activity activity;
	private EltetecApplication application;
	private LayoutInflater inflater;
	
	public DailyPaperAdapterByPerson(Activity activity,
			ArrayList<DepartDailyPaper> mData) {
		this.mData=mData;
		this.activity=activity;
		this.inflater=LayoutInflater.from(activity);
		application = (EltetecApplication)activity.getApplication();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; reusing convertView would keep lines that addView
		// appended for an earlier item.
		convertView =inflater.inflate(R.layout.activity_weekly_work_item, parent, false);
		final Button remark = (Button)convertView.findViewById(R.id.remark);
		ImageView icon=(ImageView)convertView.findViewById(R.id.icon);
		TextView name=(TextView)convertView.findViewById(R.id.name);
		TextView coutent=(TextView)convertView.findViewById(R.id.coutent);
		LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.lin);
		LinearLayout linName = (LinearLayout)convertView.
				findViewById(R.id.linname);
		try {
			final DepartDailyPaper item=mData.get(position);
			StringBuffer remarkContent = new StringBuffer();
			// The same "M/dd" label is shown in the header and compared with the previous item to
			// decide whether this row needs a header.
			String currentTime = DateUtil.getTimeAndWeek(item.getCreateTime().getTime(), "M/dd");
			remarkContent.append(currentTime);
			// 第一个日报岗位显示今天日报
			if(position == 0){
				// Only the date label is shown here; no absent count is appended.
				remark.setVisibility(View.VISIBLE);
			}else{
				//上一个日报时间
				String lastTime = DateUtil.getTimeAndWeek(mData.get(position - 1).getCreateTime().getTime(), "M/dd");
				//当前日报时间和上一个相同
				if(currentTime.equals(lastTime)){
					// A matching label means this row continues the previous row's day, so its
					// header is hidden; only the adjacent item is checked.
					remark.setVisibility(View.GONE);
				}else{
					remark.setVisibility(View.VISIBLE);
				}
			}
			remark.setText(remarkContent.toString());
			
			if(item.isAllNotSubmite()){
				// The header is forced visible but keeps the plain date label, and no click
				// listener is attached to it in this branch.
				linName.setVisibility(View.GONE);
				remark.setVisibility(View.VISIBLE);
			}else{
				linName.setVisibility(View.VISIBLE);
				remark.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							JSONObject object = new JSONObject();
							JsonUtil.setString(object, "url", CmdUrl.getDailyAbsentUsers.name());
							// The click sends the command name and the yyyy-MM-dd date as a JSON
							// string in the "parms" extra, titled with the header label.
							JsonUtil.setString(object, "date", DateUtil.dateToString(item.getCreateTime(), "yyyy-MM-dd"));
							
							Intent intent = new Intent(activity, PapaerUnSubmiteUserActivity.class);
							intent.putExtra("parms", object.toString());
							intent.putExtra("title", currentTime + "没写日报名单");
							activity.startActivity(intent);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				name.setText(item.getCreateUserName());
				
				application.getIconService().getIconLoader().requestIcon(item.getUserGlobalId(), icon);
				
				coutent.setText(item.getDepartment());
				
				// Blank contents are skipped but the index still advances, so contents "a", "",
				// "c" show as 1. and 3.
				for (int i = 0; i < item.getDailyPapers().size(); i++) {
					if(!TextUtils.isEmpty(item.getDailyPapers().get(i).getContent())){
						addView((i + 1) + "", item.getDailyPapers().get(i).getContent(), 
								item.getDailyPapers().get(i).getCreateTime(), 
								linearLayout);
					}
				}
				icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, ContactDetailsActivity.class);
						intent.putExtra("imNumber", item.getUserGlobalId());
						activity.startActivity(intent);
					}
				});
				//评论
				CommentService.newInstance(activity).setCommentView(activity, convertView,
						item.getDailyComments());
				//发表评论
				TextView comment = (TextView) convertView.findViewById(R.id.comment);
				// Only items with submitted papers get a visible add-comment button.
				comment.setVisibility(View.VISIBLE);
				
				comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						item.createCommetntActivity(activity);
					}
				});
			}
		} catch (Exception e) {
			// A binding failure is printed, and the partly filled row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}
	
	public void addView(String index,String text,Date createTime, LinearLayout linearLayout){
		// The line is inflated without a parent and then appended after any lines already in
		// linearLayout.
		LinearLayout line = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.im_textview, null);
		TextView indexs=(TextView)line.findViewById(R.id.index);
		TextView coutent=(TextView)line.findViewById(R.id.coutent);
		TextView create_time=(TextView)line.findViewById(R.id.create_time);
		indexs.setText(index + ".");
		coutent.setText(text + "　　　　　　");
		// Papers without a creation time hide the time view instead of showing an empty one.
		if(createTime != null){
			create_time.setVisibility(View.VISIBLE);
			create_time.setText(DateUtil.dateToString(createTime, "M/dd HH:mm"));
		}else{
			create_time.setVisibility(View.GONE);
		}
		linearLayout.addView(line);
	}
}

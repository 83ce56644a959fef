/*
 * Binds each row of the weekly report history from the WeeklyPaper at the same position in the
 * list it shares with HisWeeklyWorkActivity, not from the row's JSON. A row shows the week number
 * and date range, the submit time, either the summary with a self-score star rating or a
 * not-submitted notice, the numbered item subjects and the comments. Tapping the title opens
 * WeeklyWorkShowActivity with the paper stamped with the current user. Tapping the comment link,
 * shown only when comments exist, opens the comment screen for a copy of the paper.
 */
package com.eltetec.functions.report.week;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.client.UserInfo;
import com.eltetec.functions.report.CommentService;
import com.bradatro.oa.util.WeekOfYear;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

class MyListAdapter extends LazyLoadImAdapter {
	private Activity activity;
	private ArrayList<WeeklyPaper> data;
	public MyListAdapter(Activity activity, ArrayList<WeeklyPaper> data,ListView mClientListView, DbSynchronizeHandler handler, CmdUrl command, JSONObject params) {
		super(activity, mClientListView, handler, command, params);
		this.activity=activity;
		this.data=data;
	}
	
	@Override
	protected View createItemView(View convertView, final int position, ViewGroup parent) {
		// Inflates against parent for its layout params without attaching; the list adds the
		// returned row itself.
		return activity.getLayoutInflater().inflate(R.layout.activity_weekly_adapter_item,parent,false);
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View itemView) {
		try {
			TextView title = (TextView) itemView.findViewById(R.id.name);
			final LinearLayout linearLayout=(LinearLayout) itemView.findViewById(R.id.lin);
			final WeeklyPaper item=data.get(position);
			// The title reads 第N周 followed by the week's first and last day; for week 12 running
			// from 3月18 to 3月24 it is 第12周  3月18~3月24.
			WeekOfYear weekOfYear = WeekOfYear.getWeekOfYear(item.getWeek());
			StringBuffer buffer = new StringBuffer();
			buffer.append("第").append(weekOfYear.getWeek()).append("周  ");
			buffer.append(DateUtil.dateToString(weekOfYear.getStartDate(), "M月dd"));
			buffer.append("~");
			buffer.append(DateUtil.dateToString(weekOfYear.getEndDate(), "M月dd"));
			title.setText(buffer.toString());
			TextView coutent = (TextView) itemView.findViewById(R.id.coutent);
			LinearLayout imRatingbarLin=(LinearLayout) itemView.findViewById(R.id.im_ratingbar_lin);
			ImRatingBar imRatingBar=(ImRatingBar) itemView.findViewById(R.id.imratingBar);
			TextView submitTime=(TextView) itemView.findViewById(R.id.submitTime);
			if(item.getSubmitTime()!=null){
				submitTime.setVisibility(View.VISIBLE);
				submitTime.setText("提交时间:  "+DateUtil.dateToString(item.getSubmitTime(), "M月d日 HH:mm"));
			}else{
				submitTime.setVisibility(View.GONE);
			}
			// Only a submitted paper shows its summary and a 20 dp star rating of its self score;
			// otherwise the rating block is hidden.
			if(item.getSubmit()){
				coutent.setText("总结:"+item.getSummary());
				imRatingbarLin.setVisibility(View.VISIBLE);
				imRatingBar.setProgress(item.getSelfScore(),20);
			}else{
				imRatingbarLin.setVisibility(View.GONE);
				coutent.setText(activity.getResources().getString(R.string.un_subit_weeklywork));
			}
			// Numbers follow the item's position in the list, not the count shown: when the first
			// subject is empty, the second item still appears as 2.
			for(int i=0;i<item.getItemPaperList().size();i++){
				if(!TextUtils.isEmpty(item.getItemPaperList().get(i).getSubject())){
					addView(String.valueOf(i+1), item.getItemPaperList().get(i).getSubject(), item.getItemPaperList().get(i).getCreateTime(), linearLayout);
				}
			}
			((LinearLayout) itemView.findViewById(R.id.linname)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(activity, WeeklyWorkShowActivity.class);
						Bundle bundle = new Bundle();
						UserInfo userInfo=application.getUserPreference().getUserInfo();
						// Stamps the current user's ids and name onto the shared paper itself
						// before serializing it into the intent under weeklyPaper.
						item.setCreateUserId(userInfo.getCompanyUserId());
						item.setCreateUserName(userInfo.getCompanyUserName());
						item.setUserGlobalId(userInfo.getCompanyAccountId());
						bundle.putSerializable("weeklyPaper", item);
						intent.putExtras(bundle);
						activity.startActivity(intent);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			CommentService.newInstance(activity).setCommentView(activity, itemView, item.getDailyComments());
			TextView comment = (TextView) itemView.findViewById(R.id.comment);
			// The comment link appears only for a paper that already has at least one comment.
			if (item.getDailyComments() != null && item.getDailyComments().size() > 0) {
				comment.setVisibility(View.VISIBLE);
				comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							UserInfo userInfo=application.getUserPreference().getUserInfo();
							// Builds a separate WeeklyPaper holding the week, summary, items and
							// comments together with the current user's details, so this path does
							// not change the listed paper.
							WeeklyPaper w=new WeeklyPaper();
							w.setWeek(item.getWeek());
							w.setSummary(item.getSummary());
							w.setCreateUserId(userInfo.getCompanyUserId());
							w.setCreateUserName(userInfo.getCompanyUserName());
							w.setUserGlobalId(userInfo.getCompanyAccountId());
							w.setItemPaperList(item.getItemPaperList());
							w.setDailyComments(item.getDailyComments());
							w.createCommetntActivity(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				comment.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Appends one numbered line to linearLayout: the key followed by a dot, the text padded with
	 * trailing full-width spaces, and an M/dd HH:mm time that is hidden when time is null.
	 */
	public void addView(String key,String value,Date time,LinearLayout linearLayout){
		LinearLayout lin=(LinearLayout) activity.getLayoutInflater().inflate(R.layout.im_textview, null);
		TextView index=(TextView) lin.findViewById(R.id.index);
		TextView coutent=(TextView) lin.findViewById(R.id.coutent);
		TextView createTime=(TextView) lin.findViewById(R.id.create_time);
		index.setText(key+".");
		coutent.setText(value+"　　　　　　");
		if(time!=null){
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil.dateToString(time, "M/dd HH:mm"));
		}else{
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(lin);
	}
}

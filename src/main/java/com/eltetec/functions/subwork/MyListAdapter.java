/*
 * Renders a person's weekly reports as list rows on top of LazyLoadImAdapter, taking each row's
 * content from the WeeklyPaper list passed in rather than from the JSON that the base class hands
 * to updateItemView. createItemView inflates a row and updateItemView fills it: week heading,
 * submit time, summary or not-submitted text, self score, numbered sub-items and the comment area.
 * addView appends one sub-item line to a row. Both click handlers read the "userLocalId",
 * "userName" and "userId" extras from the hosting activity's intent, so that activity must be
 * started with them.
 */
package com.eltetec.functions.subwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.functions.report.CommentService;
import com.bradatro.oa.util.WeekOfYear;
import com.eltetec.functions.report.week.ImRatingBar;
import com.eltetec.functions.report.week.WeeklyItemPaper;
import com.eltetec.functions.report.week.WeeklyPaper;
import com.eltetec.functions.report.week.WeeklyWorkShowActivity;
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

	public MyListAdapter(Activity activity, ArrayList<WeeklyPaper> data, ListView mClientListView, DbSynchronizeHandler handler, CmdUrl command,
			JSONObject params) {
		super(activity, mClientListView, handler, command, params);
		this.activity = activity;
		this.data = data;
	}

	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		// Ignores convertView and always inflates a new row, so sub-item lines appended by addView
		// never pile up on a recycled view.
		return activity.getLayoutInflater().inflate(R.layout.activity_weekly_adapter_item,parent,false);
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View itemView) {
		try {
			TextView title=(TextView) itemView.findViewById(R.id.name);
			final LinearLayout linearLayout=(LinearLayout) itemView.findViewById(R.id.lin);
			final WeeklyPaper item = data.get(position);
			WeekOfYear weekOfYear=WeekOfYear.getWeekOfYear(item.getWeek());
			StringBuffer buffer=new StringBuffer();
			// For week 12, running from 3 March to 9 March, the "M月dd" pattern gives the heading
			// "第12周  3月03~3月09".
			buffer.append("第").append(weekOfYear.getWeek())
				.append("周  ");
				
			buffer.append(DateUtil.dateToString(weekOfYear.getStartDate(),"M月dd"));
			buffer.append("~");
			buffer.append(DateUtil.dateToString(weekOfYear.getEndDate(),"M月dd"));
			title.setText(buffer.toString());
			TextView coutent=(TextView) itemView.findViewById(R.id.coutent);
			final LinearLayout imRatingbarLin=(LinearLayout) itemView.findViewById(R.id.im_ratingbar_lin);
			ImRatingBar imRatingBar=(ImRatingBar) itemView.findViewById(R.id.imratingBar);
			TextView submitTime=(TextView) itemView.findViewById(R.id.submitTime);
			// The submit time line is shown only when a time exists, for example "提交时间:  3月5日
			// 09:07"; otherwise the view is set to GONE so it takes no space.
			if(item.getSubmitTime()!=null){
				submitTime.setVisibility(View.VISIBLE);
				submitTime.setText("提交时间:"+"  "+DateUtil.dateToString(item.getSubmitTime(), "M月d日 HH:mm"));
			}else
				submitTime.setVisibility(View.GONE);
			// A submitted report shows its summary and the rating row; an unsubmitted one hides
			// the rating and shows the not-submitted string resource instead.
			if(item.getSubmit()){   
				coutent.setText("总结:"+item.getSummary());
				imRatingbarLin.setVisibility(View.VISIBLE);
				imRatingBar.setProgress(item.getSelfScore(),20);
			}
			else{
				imRatingbarLin.setVisibility(View.GONE);
				coutent.setText(activity.getResources().getString(R.string.un_subit_weeklywork));
			}
			// Items with an empty subject are skipped but still use up a number, because the index
			// is i+1; if the second of three items is empty, the lines read 1 and 3.
			for (int i = 0; i < item.getItemPaperList().size(); i++) {
				if(!TextUtils.isEmpty(((WeeklyItemPaper) item.getItemPaperList().get(i)).getSubject()))
				addView(String .valueOf(i+1), ((WeeklyItemPaper) item.getItemPaperList().get(i)).getSubject(),((WeeklyItemPaper) item.getItemPaperList().get(i)).getCreateTime(),linearLayout);
			}
			LinearLayout linearLayout2=(LinearLayout) itemView.findViewById(R.id.linname);
			linearLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Intent intent=new Intent(activity,WeeklyWorkShowActivity.class);
						Bundle bundle = new Bundle();
						// The WeeklyPaper in data is itself stamped with the viewed user's ids and
						// name before it goes into the bundle, so the list element changes too.
						item.setCreateUserId(activity.getIntent().getStringExtra("userLocalId"));
						item.setCreateUserName(activity.getIntent().getStringExtra("userName"));
						item.setUserGlobalId(activity.getIntent().getStringExtra("userId"));
						bundle.putSerializable("weeklyPaper", item);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
			});
			CommentService mCommentService=CommentService.newInstance(activity);
			mCommentService.setCommentView(activity, itemView, item.getDailyComments());
			TextView comment=(TextView) itemView.findViewById(R.id.comment);
			comment.setVisibility(View.VISIBLE);
			comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Unlike the row click, this builds a new WeeklyPaper with only the week,
						// summary, items, comments and user fields, and leaves the list element
						// untouched.
						WeeklyPaper w=new WeeklyPaper();
						w.setWeek(item.getWeek());
						w.setSummary(item.getSummary());
						w.setCreateUserId(activity.getIntent().getStringExtra("userLocalId"));
						w.setCreateUserName(activity.getIntent().getStringExtra("userName"));
						w.setUserGlobalId(activity.getIntent().getStringExtra("userId"));
						w.setItemPaperList(item.getItemPaperList());
						w.setDailyComments(item.getDailyComments());
						w.createCommetntActivity(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
			});
		} catch (Exception e) {
			// Any exception stops binding partway through and is only printed, which leaves the
			// row partly filled.
			e.printStackTrace();
		}
	
		
	}
	/**
	 * Inflates one sub-item line with no parent and appends it to the given container; the text is
	 * padded with trailing full-width spaces, and the time, when present, reads like "3/05 14:30".
	 */
	public void addView(String key,String value,Date time,LinearLayout linearLayout){
		LinearLayout lin=(LinearLayout) activity.getLayoutInflater().inflate(R.layout.im_textview, null);
		TextView index=(TextView) lin.findViewById(R.id.index);
		TextView coutent=(TextView) lin.findViewById(R.id.coutent);
		TextView createTime=(TextView) lin.findViewById(R.id.create_time);
		index.setText(key + ".");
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

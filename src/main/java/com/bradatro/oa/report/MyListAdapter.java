/*
 * Renders each row of the weekly report history on top of LazyLoadImAdapter, which is given the
 * list view, sync handler, service method and extra parameters. Rows are inflated fresh in
 * createItemView and filled in updateItemView from the shared WeeklyPaper list by position. A row
 * shows the week number with its date range, the submit time, the summary and self score once
 * submitted, the numbered item subjects and any comments. Tapping the header opens
 * WeeklyWorkShowActivity and tapping the comment link opens the comment screen, both after setting
 * the current company account on the paper.
 */
package com.bradatro.oa.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.CommentService;
import com.bradatro.oa.im.imconnectionservice.CompanyAccountMgr;
import com.eltetec.utils.DateUtil;
import com.eltetec.functions.report.week.ImRatingBar;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.WeeklyItemPaper;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

class MyListAdapter extends LazyLoadImAdapter implements IOaInterface {

	private Activity activity;

	/**
	 * The list the activity's sync handler fills; its positions are read as the row positions of
	 * this adapter.
	 */
	private ArrayList<WeeklyPaper> data;

	public MyListAdapter(Activity activity, ArrayList<WeeklyPaper> data,
			ListView mClientListView, DbSynchronizeHandler synHandler,
			String methodName, JSONObject extra) {
		super(activity, mClientListView, synHandler, methodName, extra);
		this.activity = activity;
		this.data = data;
	}

	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		// A new row is inflated every time instead of reusing convertView, so item lines added by
		// addView never pile up on a reused row.
		convertView = activity.getLayoutInflater().inflate(
				R.layout.activity_weekly_adapter_item, parent, false);
		return convertView;
	}


	@Override
	protected void updateItemView(int position, JSONObject jsonObject,
			View convertView) {
		try {
			TextView title = (TextView) convertView.findViewById(R.id.name);
			
			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.lin);
			// The row is filled from data by position; the jsonObject argument is not read.
			final WeeklyPaper item = data.get(position);
			// WeekOfYear parses the week value into the week number and the start and end dates
			// shown in the title.
			WeekOfYear weekOfYear = WeekOfYear.getWeekOfYear(item.getWeek());
			
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("第").append(weekOfYear.getWeek()).append("周  ");
			stringBuffer.append(DateUtil.dateToString(weekOfYear.getStartDate(), "M月dd"));
			stringBuffer.append("~");
			stringBuffer.append(DateUtil.dateToString(weekOfYear.getEndDate(), "M月dd"));
			title.setText(stringBuffer.toString());
			
			TextView coutent = (TextView) convertView
					.findViewById(R.id.coutent);
			LinearLayout im_ratingbar_lin = (LinearLayout)convertView
					.findViewById(R.id.im_ratingbar_lin);
			ImRatingBar imRatingBar=(ImRatingBar) convertView
					.findViewById(R.id.imratingBar);
			TextView submitTime=(TextView)convertView.findViewById(R.id.submitTime);
			// The submit time line appears only when the paper has one.
			if(item.getSubmitTime()!=null){
				submitTime.setVisibility(View.VISIBLE);
				submitTime.setText("提交时间:  "+DateUtil.dateToString(item.getSubmitTime(),
						"M月d日 HH:mm"));
			}else{
				submitTime.setVisibility(View.GONE);
			}

			// Submitted reports show the summary and the self score in the rating bar; unsubmitted
			// ones hide the rating bar and show the not-submitted string.
			if(item.getSubmit()==true)
			{
				coutent.setText("总结:"+item.getSummary());
				im_ratingbar_lin.setVisibility(View.VISIBLE);
				imRatingBar.setProgress(item.getSelfScore(), 20);
			}else{
				im_ratingbar_lin.setVisibility(View.GONE);
				coutent.setText(activity.getResources().getString(R.string.un_subit_weeklywork));
			}

			// Numbers come from the index in the full item list, so an item with an empty subject
			// is skipped but leaves a gap: if item 2 is blank, the lines read 1 and 3.
			for (int i = 0; i < item.getItemPaperList().size(); i++) {
				if (!TextUtils.isEmpty(((WeeklyItemPaper) item.getItemPaperList().get(i))
						.getSubject())) {
					addView(String.valueOf(i + 1), ((WeeklyItemPaper) item.getItemPaperList()
							.get(i)).getSubject(), ((WeeklyItemPaper) item.getItemPaperList()
							.get(i)).getCreateTime(), linearLayout);
				}
			}
			((LinearLayout) convertView.findViewById(R.id.linname))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							try {
								Intent weeklyWorkShow = new Intent(activity,
										WeeklyWorkShowActivity.class);
								Bundle bundle = new Bundle();
								OaApplication imApplication = ((OaApplication) activity.getApplication());
								CompanyAccountMgr companyAccountMgr = imApplication.getCompanyAccountMgr();
								// The list entry itself is given the current account's ids and
								// name before being put into the intent, so they stay set on it
								// afterwards.
								item.setCreateUserId(companyAccountMgr.getCompanyUserId());
								item.setCreateUserName(companyAccountMgr.getCompanyUserName());
								item.setUserGlobalId(companyAccountMgr.getCompanyAccountId());
								bundle.putSerializable("weeklyPaper", item);
								weeklyWorkShow.putExtras(bundle);
								activity.startActivity(weeklyWorkShow);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			
			// CommentService fills the row's comment area from the paper's comment list.
			CommentService.newInstance(activity).setCommentView(activity, convertView,
					item.getDailyComments());
			TextView comment = (TextView) convertView
					.findViewById(R.id.comment);
			// The comment link appears only when the paper has at least one comment.
			if ((item.getDailyComments() != null)
					&& (item.getDailyComments().size() > 0)) {
				comment.setVisibility(View.VISIBLE);
				comment.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						try {
							OaApplication imApplication = ((OaApplication) activity
									.getApplication());
							CompanyAccountMgr companyAccountMgr = imApplication
									.getCompanyAccountMgr();
							// A new WeeklyPaper gets the week, summary, items, comments and the
							// current account, so the list entry's own user fields are not changed
							// by this path.
							WeeklyPaper w = new WeeklyPaper();
							w.setWeek(item.getWeek());
							w.setSummary(item.getSummary());
							w.setCreateUserId(companyAccountMgr
									.getCompanyUserId());
							w.setCreateUserName(companyAccountMgr
									.getCompanyUserName());
							w.setUserGlobalId(companyAccountMgr
									.getCompanyAccountId());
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
	 * Adds one line to linearLayout showing the number followed by a dot, the subject, and the
	 * time as "M/dd HH:mm" when one is given.
	 */
	public void addView(String key, String value, Date time,
			LinearLayout linearLayout) {
		LinearLayout lin = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.im_textview, null);
		TextView index = (TextView) lin.findViewById(R.id.index);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView createTime=(TextView) lin.findViewById(R.id.create_time);
		index.setText(key + ".");
		coutent.setText(value+"　　　　　　");
		if(time!=null){
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil.dateToString(time,
					"M/dd HH:mm"));
		}else{
			// Without a time the time view is hidden rather than left empty.
			createTime.setVisibility(View.GONE);
		}
		

		linearLayout.addView(lin);
	}

}

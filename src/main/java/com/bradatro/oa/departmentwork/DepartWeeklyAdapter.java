/*
 * Renders weekly papers as list rows and groups them by week. A header button with the week
 * number, its start~end dates and the absent count appears on the first row of each run of
 * same-week papers. Placeholder rows show only that header with "(无)" appended. Other rows show
 * the author, avatar, summary or unsubmitted text, self-score, numbered item subjects via addView,
 * and comments. Clicks open the absent-user list, the paper detail, contact details and the
 * comment screen. The adapter holds the caller's list reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.eltetec.functions.report.week.ImRatingBar;
import com.bradatro.oa.model.WeeklyItemPaper;
import com.bradatro.oa.model.WeeklyPaper;
import com.bradatro.oa.report.WeeklyWorkShowActivity;
import com.bradatro.oa.util.WeekOfYear;
import com.bradatro.platform.service.JsonHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

class DepartWeeklyAdapter extends BaseAdapter {
	/**
	 * The list instance the activity fills; this adapter reads it but never adds or removes
	 * entries.
	 */
	private ArrayList<WeeklyPaper> mData;
	private Activity activity;
	private LayoutInflater inflater;

	public DepartWeeklyAdapter(Activity activity,
			final ArrayList<WeeklyPaper> data) {
		mData = data;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public WeeklyPaper getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the item container
		// starts empty each time and addView cannot stack duplicate lines from an earlier bind.
		convertView = inflater.inflate(R.layout.activity_weekly_work_item,
				parent, false);
		final Button remark = (Button) convertView.findViewById(R.id.remark);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView coutent = (TextView) convertView.findViewById(R.id.coutent);
		LinearLayout linearLayout = (LinearLayout) convertView
				.findViewById(R.id.lin);
		LinearLayout linName =  (LinearLayout) convertView
				.findViewById(R.id.linname);
		LinearLayout imRatingbarLin =  (LinearLayout) convertView
				.findViewById(R.id.im_ratingbar_lin);
		ImRatingBar imRatingBar = (ImRatingBar) convertView.findViewById(R.id.imratingBar);
		ImageView  icon = (ImageView) convertView.findViewById(R.id.icon);
		
		try {
			final WeeklyPaper  item =	mData.get(position);
			// The week key is compared with the previous entry's key to decide whether this row
			// opens a new week group.
			final		String currentTime = item.getWeek();
			
			WeekOfYear weekOfYear =  WeekOfYear.getWeekOfYear(item.getWeek());
			final StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("第").append(weekOfYear.getWeek()).append("周  ");
			stringBuffer.append(DateUtil.dateToString(weekOfYear.getStartDate(), "M月dd") );
			stringBuffer.append("~");
			stringBuffer.append(DateUtil.dateToString(weekOfYear.getEndDate(), "M月dd"));
			// The first row always gets the header; later rows get it only when their week differs
			// from the row above. Example: weeks [A, A, B] show headers on rows 0 and 2 and hide
			// it on row 1.
			if(position == 0){
				remark.setVisibility(View.VISIBLE);
				stringBuffer.append(" (").append(item.getAbsentCount()).append("人没写)");
			}else{
				String  lastTime =	mData.get(position -1).getWeek();
				if(currentTime.equals(lastTime)){
					remark.setVisibility(View.GONE);
				}else{
					remark.setVisibility(View.VISIBLE);
					stringBuffer.append(" (").append(item.getAbsentCount()).append("人没写)");
				}
			}
			remark.setText(stringBuffer.toString());
			
			// Placeholder papers carry no author or items, so the name block is hidden, the header
			// is forced visible even inside a same-week run, and no click listeners are attached.
			if(item.isAllNotSubmite()){
				linName.setVisibility(View.GONE);
				remark.setVisibility(View.VISIBLE);
				remark.setText(stringBuffer.toString()+"  (无)");
			}else{
				linName.setVisibility(View.VISIBLE);
				
				// The click sends the getWeekAbsentUsers request name and this paper's week as a
				// JSON string, with the header text as the list title.
				remark.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject parms = new JSONObject();
							JsonHelper.setString(parms, "url", "getWeekAbsentUsers");
							JsonHelper.setString(parms, "week", item.getWeek());
							Intent intent = new Intent(activity, PapaerUnSubmiteUserActivity.class);
							intent.putExtra("parms", parms.toString());
							intent.putExtra("title", stringBuffer.toString()+"没写周报名单");
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				linName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(activity, WeeklyWorkShowActivity.class);
							Bundle  bundle = new Bundle();
							bundle.putSerializable("weeklyPaper", item);
							intent.putExtras(bundle);
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				
				
				
				
				name.setText(item.getCreateUserName());
				IconLoader.getInstace(activity).RequestIcon(activity, item.getUserGlobalId(), icon);
				
				// Submitted papers show the summary and the rating row; unsubmitted ones hide the
				// rating and show a fixed string resource.
				if(item.getSubmit()){
					coutent.setText("总结:" + item.getSummary());
					imRatingbarLin.setVisibility(View.VISIBLE);
					imRatingBar.setProgress(item.getSelfScore(), 20);
					
				}else{
					imRatingbarLin.setVisibility(View.GONE);
					coutent.setText(activity.getResources().getString(
							R.string.un_subit_weeklywork));
				}
						
						
				// Items with empty subjects are skipped, but numbering uses the list index, so
				// numbers can have gaps. Example: subjects only at indexes 0 and 2 appear as "1."
				// and "3.".
				for (int i = 0; i < item.getItemPaperList().size(); i++) {
					if (!TextUtils.isEmpty(((WeeklyItemPaper) item.getItemPaperList().get(i))
							.getSubject())) {
						addView(String.valueOf(i + 1), ((WeeklyItemPaper) item.getItemPaperList()
								.get(i)).getSubject(), ((WeeklyItemPaper) item.getItemPaperList()
								.get(i)).getCreateTime(), linearLayout);
					}
				}
				
				icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,ContactDetailsActivity.class);
						intent.putExtra("imNumber", item.getUserGlobalId());
						activity.startActivity(intent);
					}
				});
				// Comment views are filled from this paper's comment list, and the comment entry
				// point is made visible here only for non-placeholder rows.
				CommentService.newInstance(activity).setCommentView(activity, convertView, item.getDailyComments());
				TextView commentTxt =  (TextView) convertView.findViewById(R.id.comment);
				commentTxt.setVisibility(View.VISIBLE);
				commentTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							item.createCommetntActivity(activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			} 
		} catch (Exception e) {
			// An exception part-way through binding is only printed, so the row is still returned,
			// filled only as far as binding got.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Appends one numbered line to the given container: "n.", the subject padded with trailing
	 * full-width spaces, and the creation time as "M/dd HH:mm", or no time view when the time is
	 * null.
	 */
	public void addView(String key, String value, Date time,LinearLayout linearLayout) {
		LinearLayout lin = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.im_textview, null);
		TextView index = (TextView) lin.findViewById(R.id.index);
		TextView coutent = (TextView) lin.findViewById(R.id.coutent);
		TextView createTime  =(TextView) lin.findViewById(R.id.create_time);
		index.setText(key + ".");
		coutent.setText(value + "　　　　　　");
		if(time != null){
			createTime.setVisibility(View.VISIBLE);
			createTime.setText(DateUtil.dateToString(time, "M/dd HH:mm"));
		}else{
			createTime.setVisibility(View.GONE);
		}
		linearLayout.addView(lin);
	}
}

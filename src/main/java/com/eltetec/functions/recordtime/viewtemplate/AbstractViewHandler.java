/*
 * Binds the date and time labels shared by record-list items. Subclasses call bindTime to show a
 * day header only at the first record of each day. bindTime reads the previous record from the
 * adapter's data list, so the position passed in must index that same list. bindRemindTime fills
 * the creation time and shows a reminder label with a bell icon only when reminding is on.
 */
package com.eltetec.functions.recordtime.viewtemplate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.FreeTipsViewHandler;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

public abstract class AbstractViewHandler implements FreeTipsViewHandler {
	private FreeTipsAdapter adapter;
	private Activity activity; 
	
	protected AbstractViewHandler(FreeTipsAdapter adapter) {
		this.adapter = adapter;
		activity = adapter.getActivity();
	}
	
	protected void bindTime(TextView topDate, RecordTime recordTime, int position) {
		if (recordTime == null || recordTime.getCreateDate() == null) {
			topDate.setVisibility(View.GONE);
			return;
		}
		
		// The header shows only when the previous item falls on a different day, so records at
		// 09:00 and 18:00 on the same date share the header of the earlier one; position 0 always
		// shows it.
		if (position > 0) {
			String otherDay = DateUtil.dateToString((adapter.getData().get(position - 1).getCreateDate()), "yyyy-MM-dd");
			String today = DateUtil.dateToString(recordTime.getCreateDate(), "yyyy-MM-dd");
			if (!otherDay.equals(today)) {
				topDate.setVisibility(View.VISIBLE);
				topDate.setText(DateUtil.getTimeAndWeek(recordTime.getCreateDate().getTime(), "yyyy年 MM月dd日"));
			} else {
				topDate.setVisibility(View.GONE);
			}
		} else {
			topDate.setVisibility(View.VISIBLE);
			topDate.setText(DateUtil.getTimeAndWeek(recordTime.getCreateDate().getTime(), "yyyy年 MM月dd日"));
		}
	}
	
	protected void bindRemindTime(TextView createTimeTextView, TextView remindTimeTextView, RecordTime recordTime) {
		createTimeTextView.setText(DateUtil.dateToString(recordTime.getCreateDate(), "HH:mm"));
		
		if (recordTime.getRemind()) {
			remindTimeTextView.setVisibility(View.VISIBLE);
			remindTimeTextView.setText(DateUtil.dateToString(recordTime.getRemindTime(), "  M/dd H:mm"));
			remindTimeTextView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.bell_min), null, null, null);
		} else {
			remindTimeTextView.setVisibility(View.GONE);
		}
	}
}

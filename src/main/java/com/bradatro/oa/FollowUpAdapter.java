/*
 * Binds FollowUp records to rows of a lazily loading list and opens a record's detail screen when
 * its row is tapped. createItemView inflates a row and stores a ViewHolder in its tag.
 * updateItemView then reads that holder and fills it from mData at the same position, not from the
 * JSON item the base class passes in. Rows are grouped by calendar day: a date header shows at the
 * first row of each day, and the bottom line is hidden before a row that starts a new day.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.FollowUp;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 跟进记录适配器
 */
class FollowUpAdapter extends LazyLoadImAdapter implements
		AdapterView.OnItemClickListener, IOaInterface {

	/**
	 * Follow-ups in list order; a position here must match both the row position the base adapter
	 * renders and the position a click reports.
	 */
	private ArrayList<FollowUp> mData;

	public FollowUpAdapter(Activity activity, ArrayList<FollowUp> mData,
			ListView mClientListView,
			DbSynchronizeHandler synchronizeHandler,
			String uri, JSONObject params) {
		super(activity, mClientListView, synchronizeHandler, uri, params);
		// activity is not declared in this class, so this sets the field inherited from
		// LazyLoadImAdapter.
		this.activity = activity;
		this.mData = mData;
	}

	static class ViewHolder {
		public TextView time;
		public LinearLayout lineTime;
		public TextView taskTitleTxt;
		public TextView coutent;
		public View footLine;
	}

	@Override
	protected View createItemView(View convertView, int position, ViewGroup parent) {
		ViewHolder viewHold = null;
		// A recycled view is returned unchanged and keeps the ViewHolder tag set when it was first
		// inflated; updateItemView depends on that tag being present.
		if (convertView == null) {
			viewHold = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_his_followup_adapter_item, parent, false);
			viewHold.lineTime = (LinearLayout) convertView
					.findViewById(R.id.lintime);
			viewHold.time = (TextView) convertView.findViewById(R.id.time);
			viewHold.taskTitleTxt = (TextView) convertView
					.findViewById(R.id.title);
			viewHold.coutent = (TextView) convertView
					.findViewById(R.id.coutent);
			viewHold.footLine = convertView.findViewById(R.id.foot_line);
			convertView.setTag(viewHold);
		}
		return convertView;
	}

	@Override
	protected void updateItemView(int position, JSONObject itemData, View convertView) {
		// A position with no matching follow-up leaves the row as it was.
		if(mData == null || mData.size() <= position || mData.size() == 0) {
			return;
		} 
			
		ViewHolder hold = (ViewHolder) convertView.getTag();
		try {
			FollowUp item = mData.get(position);
			String currentTime = DateUtil.dateToString(item.getContactDate(),
					"yyyy年MM月dd日");
			// The day header shows on the first row and wherever the day differs from the row
			// above, so contact dates on days 5, 5 and 6 give visible, gone, visible.
			if (position == 0) {
				hold.lineTime.setVisibility(View.VISIBLE);
			} else {
				String lastTime = DateUtil.dateToString(mData.get(position - 1)
						.getContactDate(), "yyyy年MM月dd日");
				if (currentTime.equals(lastTime)) {
					hold.lineTime.setVisibility(View.GONE);
				} else {
					hold.lineTime.setVisibility(View.VISIBLE);
				}
			}
			// A null contact date leaves the time text empty so the rest of the row is still set.
			hold.time.setText(item.getContactDate() == null ? "" : DateUtil.getTimeAndWeek(item
					.getContactDate().getTime(), "M月dd日")
					+ " 跟进记录");
			// The title is the contact name followed by the customer name in brackets, so A and B
			// give "A(B)"; either part is dropped when empty.
			StringBuffer buffer = new StringBuffer();
			if (!TextUtils.isEmpty(item.getContactName())) {
				buffer.append(item.getContactName());
			}
			if (!TextUtils.isEmpty(item.getCustomerName())) {
				buffer.append("(").append(item.getCustomerName()).append(")");
			}
			hold.taskTitleTxt.setText(buffer.toString());
			if (!TextUtils.isEmpty(item.getContent())) {
				hold.coutent.setText(item.getContent());
			} else {
				hold.coutent.setText("无内容");
			}

			hold.footLine.setVisibility(View.VISIBLE);
			// The line is hidden only for a middle row whose next row falls on another day. With
			// three rows, position 1 is compared with position 2, while position 0 and the last
			// row always keep the line.
			if (position > 0 && mData.size() - position > 1) {
				if (!(currentTime.equals(DateUtil.dateToString(mData.get(
					position + 1).getContactDate(), "yyyy年MM月dd日")))) {
					hold.footLine.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Any exception stops filling the row partway and is only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {

			FollowUp item = mData.get(position);
			// A follow-up without an id opens nothing; otherwise the whole record is passed to
			// FollowUpShowActivity under "followUp".
			if (item != null && item.getId() != null) {
		
				Intent intent = new Intent(activity, FollowUpShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("followUp", mData.get(position));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Backs a list of DayItems, one row per day, showing the day and month and then one child view per
 * ZoneItemContent of that day. Each post's view is chosen by type: a link shows its share title, a
 * post with files shows its text and first picture, and any other post shows text only. Clicks
 * start GxZoneAddMessageActivity or GxZoneMyTextMsgActivity for a result with
 * GxZoneMyActivity.REF_VIEW.
 */
package com.eltetec.chat.zone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.DayItems;
import com.eltetec.chat.zone.GxZoneType;
import com.eltetec.chat.zone.activitys.GxZoneAddMessageActivity;
import com.eltetec.chat.zone.activitys.GxZoneMyActivity;
import com.eltetec.chat.zone.activitys.GxZoneMyTextMsgActivity;
import com.eltetec.chat.zone.activitys.GxZoneSnapshot;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;

import java.util.List;

/**
 * One row per day of a person's zone: the date, then that day's posts as text, picture or link
 * entries. The "today" entry opens the post composer; a post opens its detail.
 */
public class GxZoneMyAdapter extends BaseAdapter {
	private Activity activity;
	private List<DayItems> data;

	public GxZoneMyAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only stores the list; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<DayItems> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// With no data yet, the list is empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call rather than reusing convertView. content_layout
		// therefore starts empty each time, and a day's entries are never added twice.
		View row = activity.getLayoutInflater().inflate(R.layout.gx_zone_myself_content_item, parent, false);
		DayItems dayItems = data.get(position);
		((TextView) row.findViewById(com.bradatro.oa.R.id.day)).setText(DateUtil.dateToString(dayItems.getDate(), "dd"));
		((TextView) row.findViewById(com.bradatro.oa.R.id.month)).setText(DateUtil.dateToString(dayItems.getDate(), "M月"));
		LinearLayout items = (LinearLayout) row.findViewById(R.id.content_layout);
		for (ZoneItemContent item : dayItems.getItemList()) {
			items.addView(itemView(item, items));
		}
		return row;
	}

	private View itemView(final ZoneItemContent item, ViewGroup parent) {
		View view;
		// The today entry only opens the composer and gets no post click handler.
		if (item.isToDay) {
			view = activity.getLayoutInflater().inflate(R.layout.gx_zone_myself_content_today_item, parent, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivityForResult(new Intent(activity, GxZoneAddMessageActivity.class),
							GxZoneMyActivity.REF_VIEW);
				}
			});
			return view;
		}
		// Links are checked first, so a link post with files still uses the link layout and its
		// share title.
		if (item.getZoneType() == GxZoneType.SHARE_LINK) {
			view = activity.getLayoutInflater().inflate(R.layout.gx_zone_myself_content_item_text_link, parent, false);
			((TextView) view.findViewById(R.id.textContent)).setText(item.getShareTitle());
		} else if (item.getFileList() != null && item.getFileList().size() > 0) {
			view = activity.getLayoutInflater().inflate(R.layout.gx_zone_myself_content_item_text_img, parent, false);
			((TextView) view.findViewById(R.id.textContent)).setText(item.getContentText());
		} else {
			view = activity.getLayoutInflater().inflate(R.layout.gx_zone_myself_content_item_text, parent, false);
			((TextView) view.findViewById(R.id.textContent)).setText(item.getContentText());
		}
		ImageView photo = (ImageView) view.findViewById(R.id.photoContent);
		// A picture shows only in layouts that have a photoContent view, and only the first file
		// is used.
		if (photo != null && item.getFileList() != null && item.getFileList().size() > 0) {
			GxZoneSnapshot.newInstance(activity).getSnapshot(photo, item.getFileList().get(0));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GxZoneMyTextMsgActivity.class);
				// The detail screen receives only the post's zoneId.
				intent.putExtra("zoneId", item.getZoneId());
				activity.startActivityForResult(intent, GxZoneMyActivity.REF_VIEW);
			}
		});
		return view;
	}
}

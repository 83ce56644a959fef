/*
 * Adapter that lists ChooseContact entries, each with a name and an icon chosen by the entry's
 * type and component id. getView reuses row views through a RecentViewHold tag, so each row view
 * is inflated once and later binds only refresh the name and icon. The task icon is decoded once
 * in the constructor and shared by every task row.
 */
package com.eltetec.utils.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.chat.groupchat.GroupType;
import com.eltetec.entity.Group;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import java.util.List;

public class ChooseContactAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private EltetecApplication application;
	private Bitmap taskBitmap;
	private Activity activity;
	private List<ChooseContact> mData;

	public ChooseContactAdapter(Activity activity, List<ChooseContact> data) {
		mInflater = LayoutInflater.from(activity);
		this.mData = data;
		this.activity = activity;
		application = (EltetecApplication) activity.getApplication();
		taskBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.crm_task_manager);
	}

	public int getCount() {
		return mData.size();
	}

	public ChooseContact getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int id) {
		// The position doubles as the item id.
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseContact chat = mData.get(position);
		RecentViewHold hold;
		// New rows get a holder stored as the view tag and recycled rows fetch it back, so the
		// cast holds only for views this adapter inflated.
		if (convertView == null) {
			hold = new RecentViewHold();
			convertView = mInflater.inflate(R.layout.share_recent_listview_item, null);
			hold.recName = (TextView) convertView.findViewById(R.id.name);
			hold.revIcon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(hold);
		} else {
			hold = (RecentViewHold) convertView.getTag();
		}
		try {
			switch (chat.getType()) {

			// Type 0 rows ask the icon loader to fill the image view for the entry's id.
			case 0:
				application.getIconService().getIconLoader().requestIcon(chat.getId(), hold.revIcon);
				break;
			case 1:
				// Group chats default to the department drawable. It stays when the group is not
				// found or when its type matches none of the three checks.
				if (chat.getComponentId().equals("groupchat.")) {
					Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
							R.drawable.group_department);
					Group group = (Group) application.getEntityManager().get(Group.class, chat.getId());
					if (null != group) {
						if (GroupType.D == group.getType()) {
							bitmap = BitmapFactory
									.decodeResource(activity.getResources(), R.drawable.group_department);
						} else if (GroupType.E == group.getType()) {
							bitmap = BitmapFactory.decodeResource(activity.getResources(),
									R.drawable.recentchat_group);
						} else if (GroupType.P == group.getType()) {
							bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.personal_group);
						}
					}
					hold.revIcon.setImageBitmap(bitmap);
				} else if (chat.getComponentId().startsWith("task.")) {
					hold.revIcon.setImageBitmap(taskBitmap);
				}
				break;
			}
			hold.recName.setText(chat.getName());
		} catch (Exception e) {
			// Any exception is printed and skips setting the name for that row, such as a null
			// component id on a type 1 row.
			e.printStackTrace();
		}
		return convertView;
	}

	static class RecentViewHold {
		TextView recName;
		ImageView revIcon;
	}
}

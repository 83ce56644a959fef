/*
 * Backs a list of group members with one row per GridMember, inflating the row layout once and
 * reusing it through a ViewHold stored in the view's tag. Each row shows the member's name and an
 * icon that the application's icon loader fetches by member id. A final entry whose id and name
 * are both empty is drawn with a fixed add image instead. A delete mark on ordinary rows follows
 * isShowDelete, which setIsShowDelete changes before refreshing the visible rows.
 */
package com.eltetec.widgets.viewadapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.chat.GridMember;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;

import java.util.ArrayList;

/**
 * 群成员列表适配器
 * 
 */
public class GroupMembersListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Kept by reference, so the caller's later changes to this list show once notifyDataSetChanged
	 * runs.
	 */
	private ArrayList<GridMember> mGroupMembers;
	private EltetecApplication application;
	private int screenWid = 0;
	/***
	 * 是否显示删除按钮
	 */
	private boolean isShowDelete = false;

	public GroupMembersListAdapter(Activity ctx,
			ArrayList<GridMember> mGroupMembers) {
		activity = ctx;
		// The cast requires the activity's Application to be an EltetecApplication; getView uses
		// it to reach the icon loader.
		application = (EltetecApplication) ctx.getApplication();
		layoutInflater = LayoutInflater.from(ctx);
		this.mGroupMembers = mGroupMembers;
		screenWid = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public void setIsShowDelete(boolean isShow) {
		this.isShowDelete = isShow;
		// Makes the list call getView again, so rows already on screen pick up the new delete-mark
		// visibility.
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.mGroupMembers.size();
	}

	public GridMember getItem(int position) {
		return mGroupMembers.get(position);
	}

	public long getItemId(int position) {
		// The position is the id, so an id moves with its row when members are inserted or
		// removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHold holder;
		// A recycled view already carries its ViewHold, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			holder = new ViewHold();
			convertView = this.layoutInflater.inflate(
					R.layout.groupmenber_adapter_item, null);

			holder.imageViewIcon = (ImageView) convertView
					.findViewById(R.id.groupmenber_adapter_item_icon);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.groupmenber_adapter_item_name);
			holder.checkImg = (ImageView) convertView
					.findViewById(R.id.check_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}

		// Any exception while binding is printed, and the view is returned as it stands.
		try {
			final GridMember gridGroup = mGroupMembers.get(position);
			if (gridGroup != null) {
				// the trailing entry without id and name is the "add member" button
				if (mGroupMembers.size() == (position + 1)
						&& TextUtils.isEmpty(mGroupMembers.get(position)
								.getId())
						&& TextUtils.isEmpty(mGroupMembers.get(position)
								.getName())) {
					holder.imageViewIcon.setImageBitmap(BitmapFactory
							.decodeResource(activity.getResources(),
									R.drawable.syrenia_add));
				} else {
					// Only ordinary member rows reach this branch, so only they get the delete
					// mark set from isShowDelete.
					holder.checkImg.setVisibility(this.isShowDelete ? View.VISIBLE
							: View.GONE);
					this.application.getIconService().getIconLoader()
							.requestIcon(gridGroup.getId()
									, holder.imageViewIcon);
				}
			}
			// Runs for the add entry too, whose name is empty or null.
			holder.textViewName.setText(gridGroup.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches a row's three child views so that rebinding a recycled row needs no lookups.
	 */
	public static class ViewHold {
		public ImageView imageViewIcon;
		public TextView textViewName;
		public ImageView checkImg;
	}
}

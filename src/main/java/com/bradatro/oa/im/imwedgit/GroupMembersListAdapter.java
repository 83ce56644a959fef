/*
 * Binds a list of GroupMember to cells that each have a square icon and a name. Icon size is
 * worked out from the screen width read once in the constructor. A final entry with an empty IM
 * number and an empty name shows a fixed add image. Every other member's icon is requested from
 * IconLoader by IM number. Any exception while binding a cell is caught and printed, and the cell
 * view is still returned.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.GroupMember;
import com.bradatro.oa.util.PxUtil;

import java.util.ArrayList;

public class GroupMembersListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<GroupMember> mGroupMembers;
	private Activity activity;
	/**
	 * Read only in the constructor, so a later change in display width does not resize the icons.
	 */
	private int screenWid = 0;

	public GroupMembersListAdapter(Activity activity, ArrayList<GroupMember> mGroupMembers) {
		super();
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.mGroupMembers = mGroupMembers;

		screenWid = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return mGroupMembers.size();
	}

	@Override
	public GroupMember getItem(int position) {
		return mGroupMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.groupmenber_adapter_item, null);
			viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.groupmenber_adapter_item_icon);
			viewHold.textViewName = (TextView) convertView.findViewById(R.id.groupmenber_adapter_item_name);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		try {
			GroupMember item = mGroupMembers.get(position);

			// The icon edge is a quarter of the width left after 66dp. For example, on a 1080px
			// screen where 66dp is 198px, (1080 - 198) / 4 = 882 / 4 = 220px, because integer
			// division drops the remainder.
			int wid = (screenWid - PxUtil.dip2px(activity, 66)) / 4;
			// Casting to RelativeLayout.LayoutParams requires the icon's parent in the item layout
			// to be a RelativeLayout. Width and height are set equal, so the icon is square.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHold.imageViewIcon.getLayoutParams();
			lp.width = wid;
			lp.height = wid;
			viewHold.imageViewIcon.setLayoutParams(lp);

			if (item != null) {
				// Only the last position qualifies, and only when both IM number and name are
				// empty. An empty entry earlier in the list still goes to IconLoader.
				if (mGroupMembers.size() == position + 1 && TextUtils.isEmpty(mGroupMembers.get(position).getImNumber()) && TextUtils.isEmpty(mGroupMembers.get(position).getName())) {
					viewHold.imageViewIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.syrenia_add));
				} else {
					IconLoader.getInstace(activity).RequestIcon(activity, item.getImNumber(), viewHold.imageViewIcon);
				}
			}
			viewHold.textViewName.setText(item.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHold {
		ImageView imageViewIcon;
		TextView textViewName;
	}

}

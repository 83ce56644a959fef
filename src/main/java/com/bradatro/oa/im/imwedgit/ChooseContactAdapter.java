/*
 * Shows ChooseContact entries as rows with a name and an icon, reusing row views through a
 * RecentViewHold stored in the tag. Type 0 rows load their icon through IconLoader by id. Type 1
 * rows pick a bundled drawable from the component-id prefix and the id's GroupType prefix. Rows of
 * any other type still show their name but get no icon change.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.model.ChooseContact;
import com.syrenia.im.protocol.packet.GroupType;

import java.util.ArrayList;

public class ChooseContactAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so changes made by the owner show up after notifyDataSetChanged.
	 */
	private ArrayList<ChooseContact> mData;
	private Activity activity;
	public ChooseContactAdapter(Activity context, ArrayList<ChooseContact> thisdata) {
		mInflater = LayoutInflater.from(context);
		 mData = thisdata;
		 activity = context;
		
	}
	@Override
	public int getCount() {
		return mData.size();
	}
	
	@Override
	public ChooseContact getItem(int position) {
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChooseContact cc = mData.get(position);
		RecentViewHold holder = null;
		if(convertView==null){
			holder = new RecentViewHold();
			convertView = mInflater.inflate(R.layout.share_recent_listview_item,null);
			holder.recName = (TextView)convertView.findViewById(R.id.name);
			holder.revIcon = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}else{
			holder = (RecentViewHold)convertView.getTag();
		}
		try {
			// Nothing resets the icon first, so a recycled row whose item matches no branch keeps
			// the icon it showed before.
			switch (cc.getType()) {
			case 0://联系人
				IconLoader.getInstace(activity).RequestIcon(activity,
						 cc.getId(), holder.revIcon);
				break;
			case 1://组
				// Under "groupchat.", ids starting with GroupType E or P get their own group icons
				// and any other id gets the department icon; "task." gets the task icon.
				if(cc.getComponentId().startsWith("groupchat.")){
					if(cc.getId().startsWith(GroupType.E.toString())){
						holder.revIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.recentchat_group));
					}else if(cc.getId().startsWith(GroupType.P.toString())){
						holder.revIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.personal_group));
					}else{
						holder.revIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.group_department));
					}
				}else if(cc.getComponentId().startsWith("task.")){
					holder.revIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.crm_task_manager));
				}
				break;
			}
			holder.recName.setText(cc.getName());
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	static class RecentViewHold{
		TextView recName;
		ImageView revIcon;
		
	} 
}

/*
 * Supplies an AdapterView with one row per MyDeparent, showing getEmName in the view found under
 * R.id.name. getView inflates R.layout.activity_adapter_item only when no recycled view is passed
 * in, and keeps that row's TextView in a ViewHold tag. Later calls reuse the row and only reset
 * its text. The list is held by reference, so changes to it appear once the owner calls
 * notifyDataSetChanged.
 */
package com.bradatro.oa.subordactivity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.model.MyDeparent;

import java.util.List;

/**
 * 下属列表适配器: one row per subordinate, showing the name.
 */
class MyAdapters extends BaseAdapter {
	private List<MyDeparent> mData;
	private LayoutInflater inflater;

	public MyAdapters(Activity activity, List<MyDeparent> mData) {
		this.mData = mData;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public MyDeparent getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the item if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			// Inflating with a null parent means the root layout_* attributes of the item layout
			// are not applied against the list.
			convertView = inflater.inflate(R.layout.activity_adapter_item, null);
			viewHold.txtName = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.txtName.setText(mData.get(position).getEmName());
		return convertView;
	}

	static class ViewHold {
		TextView txtName;
	}
}

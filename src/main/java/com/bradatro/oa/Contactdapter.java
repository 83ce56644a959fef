/*
 * List adapter over string-keyed maps. Each map becomes a client_show_item row with a name line
 * and an optional department line. Rows are recycled through a ViewHold stored in the view's tag,
 * so findViewById runs only when a new row is inflated. The list passed to the constructor is kept
 * by reference, not copied, so the caller's later changes appear after the usual BaseAdapter
 * refresh.
 */
package com.bradatro.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class Contactdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> mData;
	private Context context;

	public Contactdapter(Context context,
			ArrayList<HashMap<String, Object>> mData) {
		this.layoutInflater = LayoutInflater.from(context);
		this.mData = mData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply the row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// No recycled view is available, so a new row is inflated and its child views are cached
		// in a ViewHold tag; later calls reuse the tag.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.client_show_item,
					null);
			viewHold.textViewName = (TextView) convertView
					.findViewById(R.id.client_show_itemname);
			viewHold.textViewDept = (TextView) convertView
					.findViewById(R.id.client_show_itemcontent);
			viewHold.imgIsload=(TextView) convertView.findViewById(R.id.contact_img_isload);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// If "id" is anything other than "null_id", the name gets the R.string.name prefix;
		// otherwise it is shown plain. Whenever "name" is present, "id" must be too, or equals is
		// called on null.
		HashMap<String, Object> item = mData.get(position);
		if (item.get("name") != null) {
			if (!item.get("id").equals("null_id")) {
				viewHold.textViewName.setText(context.getResources().getString(R.string.name)+item.get("name").toString());
			}
			else {
				viewHold.textViewName.setText(item.get("name").toString());
			}

		} 
		// The department line shows "title" after the R.string.dept prefix. It is hidden when
		// there is no title, so a recycled row never shows a stale department.
		if (item.get("title") != null) {
			viewHold.textViewDept.setText(context.getResources().getString(R.string.dept)
					+ item.get("title").toString());
			viewHold.textViewDept.setVisibility(View.VISIBLE);
		} else {
			viewHold.textViewDept.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHold {
		TextView textViewName, textViewDept, imgIsload;

	}
}

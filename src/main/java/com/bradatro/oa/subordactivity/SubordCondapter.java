/*
 * Shows Contact rows with a name line and an optional title line. getView inflates
 * R.layout.suboradclient_show_item only for new rows and caches both TextViews in a ViewHold tag.
 * Each call then prefixes the name with the R.string.name text and the title with the
 * R.string.dept text. A null title hides the title line with GONE. The VISIBLE call in the other
 * branch undoes that when a recycled row is reused for a contact that has a title.
 */
package com.bradatro.oa.subordactivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.provider.Contact;

import java.util.ArrayList;

/**
 * The contacts of a subordinate's customer: name and title.
 */
class SubordCondapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<Contact> mData;
	/**
	 * Kept only to read the two label strings in getView.
	 */
	private Context context;

	public SubordCondapter(Context context, ArrayList<Contact> mData) {
		this.layoutInflater = LayoutInflater.from(context);
		this.mData = mData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Contact getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.suboradclient_show_item, null);
			viewHold.textViewName = (TextView) convertView.findViewById(R.id.subclient_show_itemname);
			viewHold.textViewTitle = (TextView) convertView.findViewById(R.id.subclient_show_itemcontent);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		Contact item = mData.get(position);
		// Only the title is null-checked; a null name is concatenated as the text "null" after the
		// label.
		viewHold.textViewName.setText(context.getResources().getString(R.string.name) + item.getName());
		if (item.getTitle() != null) {
			viewHold.textViewTitle.setText(context.getResources().getString(R.string.dept) + item.getTitle());
			viewHold.textViewTitle.setVisibility(View.VISIBLE);
		} else {
			viewHold.textViewTitle.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHold {
		TextView textViewName, textViewTitle;
	}
}

/*
 * Adapts the EnumDef array held by a DropListModle into list rows that show each entry's name. The
 * count, the items and the rows all read that same array on every call, so the list reflects its
 * current contents whenever it is redrawn.
 */
package com.eltetec.chat.bpmchat.ui.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.res.R;

public class DropAdapter extends BaseAdapter {
	private Context context;
	private DropListModle dropListModle;

	public DropAdapter(Context context, DropListModle dropListModle) {
		this.context = context;
		this.dropListModle = dropListModle;
	}

	@Override
	public int getCount() {
		// Reads the array length on each call, so the model's array must be non-null.
		return this.dropListModle.getDropList().length;
	}

	@Override
	public EnumDef getItem(int position) {
		return this.dropListModle.getDropList()[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because entries have no separate stable key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row view is
		// separate from any earlier one.
		View listview = LayoutInflater.from(context).inflate(
				R.layout.default_list_item, null);
		TextView textView = (TextView) listview.findViewById(R.id.textView);
		textView.setText(dropListModle.getDropList()[position].getName());
		return listview;
	}

}

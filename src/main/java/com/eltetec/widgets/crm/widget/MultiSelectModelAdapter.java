/*
 * Adapts a ListModel to a ListView, and leaves the building and filling of each row to
 * MultiSelectList so that rows use its item layout. getView ignores convertView and inflates a new
 * row on every call. Item ids are simply the positions.
 */
package com.eltetec.widgets.crm.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MultiSelectModelAdapter extends BaseAdapter {
	private ListModel listModel;
	private MultiSelectList dropDownList;

	public MultiSelectModelAdapter(MultiSelectList dropDownList, ListModel listModel) {
		this.dropDownList = dropDownList;
		this.listModel = listModel;
	}

	@Override
	public int getCount() {
		return listModel.getCount();
	}

	@Override
	public Object getItem(int position) {
		return listModel.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = dropDownList.createItemView(position, parent);
		dropDownList.updateView(view, listModel.getItem(position), position);
		return view;
	}

}

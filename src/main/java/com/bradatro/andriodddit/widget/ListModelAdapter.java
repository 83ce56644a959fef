/*
 * Adapts a ListModel to a ListView. Count and items come straight from the model, and every row is
 * built by the owning DropDownList.
 */
package com.bradatro.andriodddit.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ListModelAdapter extends BaseAdapter {

	private ListModel listModel;
	private DropDownList dropDownList;

	public ListModelAdapter(DropDownList dropDownList, ListModel listModel) {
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
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row is inflated on every call.
		View view = dropDownList.createItemView(position, parent);
		dropDownList.updateView(view, listModel.getItem(position), position);
		return view;
	}

}

/*
 * Adapter that shows a ListModel in a ListView: count and items come from the model, and the
 * DropDownList inflates and fills each row through createItemView and updateView.
 */
package com.eltetec.widgets.crm.widget;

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
		// The position doubles as the item id, so ids stay stable only while the model keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = dropDownList.createItemView(position, parent);
		dropDownList.updateView(view, listModel.getItem(position), position);
		return view;
	}

}

/*
 * Lists the children of a current tree item, starting at the root. Tapping a row that is not a
 * leaf makes it the current item. A click on the go-up view moves to the parent, unless the
 * current item is the root. Each move refreshes the list with notifyDataSetChanged, and rows are
 * drawn by DropDownTreeList.
 */
package com.eltetec.widgets.crm.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class TreeModelAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private TreeItem item;
	private TreeItem[] children;
	private DropDownTreeList dropDownList;
	private TreeModel treeModel;
	/**
	 * Starts as true because the constructor begins at the root, so a go-up click before any
	 * descent does nothing.
	 */
	private boolean isRoot=true;

	public TreeModelAdapter(DropDownTreeList dropDownList, TreeModel treeModel) {
		this.dropDownList = dropDownList;
		this.treeModel = treeModel;
		item = treeModel.getRoot();
		children = item.getChildren();
	}

	@Override
	public boolean hasStableIds() {
		// Positions are reused for different items after each move, so ids cannot be stable.
		return false;
	}

	@Override
	public int getCount() {
		return children.length;
	}

	@Override
	public Object getItem(int position) {
		return children[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = dropDownList.createItemView(position, parent);
		dropDownList.updateView(view, children[position], position);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TreeItem item = children[position];
		// Tapping a leaf changes nothing here; handling a chosen leaf is left to any listener that
		// replaces this one.
		if (!item.isLeaf()) {
			this.item = item;
			children = item.getChildren();
			isRoot=false;
			this.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		if (!isRoot) {
			item = item.getParent();
			// Whether the new item is the root is decided by the model, so going up stops once it
			// reports the root.
			isRoot=treeModel.isRoot(item);
			children = item.getChildren();
			this.notifyDataSetChanged();
		}
	}

}

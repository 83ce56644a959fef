/*
 * Shows a TreeModel one level at a time. A TreeModelAdapter supplies the rows, goes down a level
 * when a row is tapped, and goes up a level when the view with id view is clicked. Rows are drawn
 * by DropDownTreeList. The adapter is built in onCreate from treeModel, so setTreeModel must be
 * called before the dialog is first shown.
 */
package com.eltetec.widgets.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltetec.res.R;

public class TreeListSelectionDialog extends Dialog {
	private ListView listView;
	private DropDownTreeList dropDownList;
	private TreeModel treeModel;
	private int itemLayoutId;

	public TreeListSelectionDialog(Context context, DropDownTreeList dropDownList) {
		super(context, R.style.Transparent);
		this.dropDownList = dropDownList;
		setCanceledOnTouchOutside(true);
	}

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public TreeModel getTreeModel() {
		return treeModel;
	}

	public void setTreeModel(TreeModel treeModel) {
		this.treeModel = treeModel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.downdown_tree_list, null);
		setContentView(mainLayout);
		listView = (ListView) findViewById(R.id.listView);
		TreeModelAdapter treeModelAdapter = new TreeModelAdapter(dropDownList,
				treeModel);
		listView.setAdapter(treeModelAdapter);
		// The same adapter object serves as the data source, the handler for row taps and the
		// handler for the go-up click, so all three share one current level.
		listView.setOnItemClickListener(treeModelAdapter);
		View toParent = findViewById(R.id.view);
		toParent.setOnClickListener(treeModelAdapter);
	}

	/**
	 * This replaces the adapter's own item handler, so after it is called, tapping a non-leaf row
	 * no longer opens its children. It also needs onCreate to have run first.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}
}

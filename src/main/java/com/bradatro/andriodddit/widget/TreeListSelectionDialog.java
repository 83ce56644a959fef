/*
 * Dialog that shows a DropDownTreeList's tree model through a TreeModelAdapter. The adapter is
 * also installed as the list's item click listener and as the click listener of the view held as
 * toParent, so clicks in the dialog go through it. The model must be set before show, because
 * onCreate, which runs on the first show, builds the adapter.
 */
package com.bradatro.andriodddit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradatro.oa.R;

public class TreeListSelectionDialog extends Dialog{

	/**
	 * 列表每项布局
	 */
	private int itemLayoutId;
	private DropDownTreeList dropDownList;
	private TreeModel treeModel;
	public TreeListSelectionDialog(Context context, DropDownTreeList dropDownList) {
		super(context);
		this.dropDownList = dropDownList;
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

	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取窗口布局文件
		LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.downdown_tree_list, null);
		setContentView(mainLayout);

		listView = (ListView) findViewById(R.id.listView);
		
		TreeModelAdapter adapter = new TreeModelAdapter(dropDownList,treeModel);
		listView.setAdapter(adapter);
		//设置项点击事件
		listView.setOnItemClickListener(adapter);
		View toParent = findViewById(R.id.view);
		toParent.setOnClickListener(adapter);
		
	}
	
	/**
	 * Replaces the adapter as the item click listener, and works only after show, once listView
	 * exists.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		listView.setOnItemClickListener(onItemClickListener);
	}
}

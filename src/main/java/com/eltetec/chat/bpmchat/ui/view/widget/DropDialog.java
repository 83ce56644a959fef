/*
 * Shows a title-less dialog listing a DropListModle's entries through a DropAdapter. The click
 * listener supplied by the caller is attached directly to the list, so picking, storing the choice
 * and closing the dialog are all left to that listener. setTitle reaches into the inflated layout,
 * so it needs onCreate to have run first.
 */
package com.eltetec.chat.bpmchat.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;

/**
 * 下推选择列表 定义一个dialog，构造函数传入一个枚举类型，在dialog中构造了界面且用listview进行填充
 * 
 */
public class DropDialog extends Dialog {
	private Context context;
	private DropListModle dropListModle;
	private AdapterView.OnItemClickListener onItemClickListener;

	public DropDialog(Context context, DropListModle dropListModle,
			AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		this.context = context;
		this.dropListModle = dropListModle;
		this.onItemClickListener = onItemClickListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(
				R.layout.downdown_list, null);
		setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// 创建Adapter
		DropAdapter dropAdapter = new DropAdapter(context, dropListModle);
		listView.setAdapter(dropAdapter);
		// Clicks go straight to the caller's listener, which receives the tapped position to index
		// into the same array.
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Overloads rather than overrides the Dialog title setters, filling the layout's own
	 * dialog_title view. A null or empty title leaves it unchanged, and the view exists only after
	 * onCreate has set the content.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			TextView subTileView = (TextView) findViewById(R.id.dialog_title);
			subTileView.setText(title);
		}
	}

}

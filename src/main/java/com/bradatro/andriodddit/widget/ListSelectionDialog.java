/*
 * Dialog that lists a DropDownList's model items and shows its title when one is set. The model
 * must be set before show, since onCreate, which runs on the first show, builds the adapter from
 * it. Item clicks go to whatever listener the caller attaches afterwards.
 */
package com.bradatro.andriodddit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;

public class ListSelectionDialog extends Dialog {

	private Context context;

	/**
	 * 列表每项布局
	 */
	private int itemLayoutId;
	private DropDownList dropDownList;
	private ListModel listModel;

	public ListSelectionDialog(Context context, DropDownList dropDownList) {
		super(context);
		this.dropDownList = dropDownList;
	}

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public ListModel getListModel() {
		return listModel;
	}

	public void setListModel(ListModel listModel) {
		this.listModel = listModel;
	}

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉窗口标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取窗口布局文件
		LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.downdown_list, null);
		// Content is set only after the no-title request above, which Android requires to come
		// before setContentView.
		setContentView(mainLayout);

		listView = (ListView) findViewById(R.id.listView);

		// The title view keeps its layout text unless the owning list has a non-empty dialogTitle.
		if (!TextUtils.isEmpty(dropDownList.getDialogTitle())) {
			TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
			dialog_title.setText(dropDownList.getDialogTitle());
		}
		listView.setAdapter(new ListModelAdapter(dropDownList,listModel));
	}
	
	/**
	 * Only usable after show: listView is assigned in onCreate and is null before that.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		listView.setOnItemClickListener(onItemClickListener);
	}
}

/*
 * Shows the items of a ListModel in a dialog that reuses the shared list layout, and hands the
 * confirm button to a click listener supplied by the caller. Each row is drawn through
 * MultiSelectList's createItemView and updateView by way of MultiSelectModelAdapter. The adapter
 * is built in onCreate from the listModel field, so setListModel must be called before the dialog
 * is first shown or created. The listView field is only assigned in onCreate, so
 * setOnItemClickListener must be called after that point.
 */
package com.eltetec.widgets.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;

public class MultiSelecDialog extends Dialog {
	private ListView listView;
	private View.OnClickListener clickListener;
	private ListModel listModel;
	private MultiSelectList multiSelectList;
	private Context context;
	private int itemLayoutId;

	public MultiSelecDialog(Context context, MultiSelectList multiSelectList,
			View.OnClickListener clickListener) {
		super(context, R.style.Transparent);
		this.multiSelectList = multiSelectList;
		this.context = context;
		this.clickListener = clickListener;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window raises an
		// error.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.activity_public_type_list, null);
		setContentView(mainLayout);
		listView = (ListView) findViewById(R.id.listView);
		// The title view is changed only when a title is set, so an empty or null title leaves
		// whatever text the layout already has.
		if (!TextUtils.isEmpty(multiSelectList.getDialogTitle())) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(multiSelectList.getDialogTitle());
		}
		Button button = (Button) findViewById(R.id.syrenia_topview_btnOk);
		button.setOnClickListener(clickListener);
		listView.setAdapter(new MultiSelectModelAdapter(multiSelectList,
				listModel));
	}

	/**
	 * Calling this before onCreate has run fails, because listView is still null.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}
}

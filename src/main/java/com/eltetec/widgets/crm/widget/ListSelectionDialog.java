/*
 * Borderless dialog listing a ListModel, built either for a DropDownList or with a plain title.
 * Callers set the model before show(), because onCreate, which show() runs, inflates the layout,
 * picks the title and attaches a ListModelAdapter. Item clicks are wired afterwards with
 * setOnItemClickListener.
 */
package com.eltetec.widgets.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;

public class ListSelectionDialog extends Dialog {

	private DropDownList dropDownList;

	private String title;

	private Context context;

	private ListView listView;

	private int itemLayoutId;

	private ListModel listModel;

	public ListSelectionDialog(Context context,
			DropDownList dropDownList) {
		super(context,R.style.Transparent);
		this.dropDownList = dropDownList;
		// Touching outside dismisses the dialog without a selection, so the owner's value stays as
		// it was.
		this.setCanceledOnTouchOutside(true);
	}

	public ListSelectionDialog(Context context, String title) {
		super(context,R.style.Transparent);
		this.title = title;
		this.setCanceledOnTouchOutside(true);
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.downdown_list, null);
		setContentView(mainLayout);
		listView = (ListView) findViewById(R.id.listView);
		// With the title-only constructor dropDownList is null, so the given title is used instead.
		String dialogTitle = dropDownList != null ? dropDownList.getDialogTitle() : title;
		// With an empty title the layout's own title text is left alone.
		if(!TextUtils.isEmpty(dialogTitle)){
			TextView tv = (TextView) findViewById(R.id.dialog_title);
			tv.setText(dialogTitle);
		}
		// The adapter receives the DropDownList, which builds each row.
		listView.setAdapter(new ListModelAdapter(dropDownList, listModel));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		// Before show() listView is still null, so calling this earlier throws.
		listView.setOnItemClickListener(onItemClickListener);
	}

}

/*
 * A drop-down field: clicking its text or icon opens a ListSelectionDialog over the list model.
 * Choosing a row shows that item's displayName attribute and stores its idName attribute as the
 * value. setValue goes the other way, finding the item by idName through the model's findItem.
 * ListModelAdapter calls back into createItemView and updateView to build each dialog row, so the
 * row layout and the shown attribute are chosen here.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;

public class DropDownList extends LinearLayout implements Editable {

	private String idName;

	private String displayName;

	private ListModel listModel;

	private Object value;

	private String dialogTitle;

	private TextView textView = null;

	/**
	 * Row layout handed to the dialog; it must contain R.id.textView, which updateView fills.
	 */
	private int itemLayoutId = R.layout.default_list_item;

	public DropDownList(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public DropDownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);

		// Only idName and displayName can come from XML; the model, the title and the row layout
		// are set in code.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DropDownList);
		for (int i = 0; i < a.getIndexCount(); i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.DropDownList_idName) {
				setIdName(a.getString(attr));
			} else if (attr == R.styleable.DropDownList_displayName) {
				setDisplayName(a.getString(attr));
			}
		}
		a.recycle();
	}

	public ListModel getListModel() {
		return listModel;
	}

	public void setListModel(ListModel listModel) {
		this.listModel = listModel;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getItemLayoutId() {
		return itemLayoutId;
	}

	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	View createItemView(int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(getItemLayoutId(), parent, false);
	}

	public void updateView(View itemView, ListItem item, int index) {
		TextView textView = (TextView) itemView.findViewById(R.id.textView);
		// The displayName attribute must be non-null for every item, since toString is called on
		// it.
		textView.setText(item.getAttribute(displayName).toString());
	}

	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final ListSelectionDialog d = new ListSelectionDialog(getContext(),
					DropDownList.this);
			d.setItemLayoutId(getItemLayoutId());
			d.setListModel(listModel);
			d.show();
			// The listener is set after show() because the dialog creates its ListView in
			// onCreate, which show() runs; before that the list view is null.
			d.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the same model the adapter drew its rows from, so the
					// clicked row maps straight to its item.
					ListItem item = listModel.getItem(position);
					textView.setText(item.getAttribute(displayName).toString());
					value = item.getAttribute(idName);
					d.dismiss();
				}
			});
		}
	};

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		String text = "";
		// A non-null value requires listModel to be set. Example: if the item with id 5 is named
		// North, setValue(5) shows North and keeps 5, while setValue(9) with no such item stores
		// null and clears the text.
		if (value != null) {
			ListItem item = listModel.findItem(idName, value);
			if (item == null) {
				value = null;
			} else {
				text = item.getAttribute(displayName).toString();
			}
		}
		this.value = value;
		textView.setText(text);

	}

}

/*
 * Single-choice picker that shows the chosen item's text and keeps a separate value. Tapping the
 * text or the icon opens a ListSelectionDialog over the ListModel. Its rows are built by
 * ListModelAdapter calling back into createItemView and updateView here. A picked row sets the
 * text from the item's displayName attribute and the value from its idName attribute, then closes
 * the dialog. setValue works the other way, looking the item up in the model, so the model must be
 * set before a non-null value is assigned or the picker is opened.
 */
package com.bradatro.andriodddit.widget;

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

import com.bradatro.oa.R;

public class DropDownList extends LinearLayout implements Editable {

	/**
	 * 字段名
	 */
	private String idName;
	/**
	 * 显示名
	 */
	private String displayName;
	/**
	 * 选择窗口的标题
	 */
	private String dialogTitle;

	/**
	 * 列表每项布局
	 */
	private int itemLayoutId;

	/**
	 * The widget's own label, inflated from the dropdown layout; row views use a separate TextView
	 * with the same id.
	 */
	private TextView textView = null;
	/**
	 * Holds the idName attribute of the chosen item, or null when nothing valid is chosen; the
	 * item click and setValue keep the label text in step with it.
	 */
	private Object value;

	public DropDownList(Context context) {
		super(context);
		itemLayoutId = R.layout.default_list_item;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this LinearLayout, so
		// findViewById below searches them.
		mInflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public DropDownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemLayoutId = R.layout.default_list_item;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);

		// Only the idName and displayName attributes are read from XML; dialogTitle and
		// itemLayoutId can be changed only through their setters.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DropDownList);
		for (int i = 0; i < a.getIndexCount(); i++) {
			final int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.DropDownList_idName:
				setIdName(a.getString(attr));
				break;
			case R.styleable.DropDownList_displayName:
				setDisplayName(a.getString(attr));
				break;
			}
		}
		a.recycle();
	}

	private ListModel listModel;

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

	/**
	 * Inflates a fresh row from itemLayoutId with attachToRoot false, leaving the ListView to
	 * attach it; position is not used, so every row shares one layout.
	 */
	View createItemView(int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(getItemLayoutId(), parent, false);
	}

	/**
	 * Fills a row's TextView with the item's displayName attribute; toString is called on that
	 * value, so every item must have a non-null value for the attribute.
	 */
	public void updateView(View itemView, final ListItem item,
			final int position) {
		TextView textView = (TextView) itemView.findViewById(R.id.textView);
		textView.setText(item.getAttribute(displayName).toString());

	}

	/**
	 * Shared by the label and the icon; each tap builds a new dialog that holds the current model.
	 */
	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final ListSelectionDialog d = new ListSelectionDialog(getContext(),
					DropDownList.this);
			d.setItemLayoutId(getItemLayoutId());
			d.setListModel(listModel);
			// show must come before setOnItemClickListener, because the dialog creates its
			// ListView in onCreate, which runs on the first show, so the list does not exist
			// earlier.
			d.show();
			d.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes listModel directly, which matches what ListModelAdapter
					// returns from getItem for the same position.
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

	/**
	 * Unknown values are dropped: if the model has no item whose idName attribute matches, both
	 * value and text are cleared. For example, with no match for 7, getValue then returns null and
	 * the label is empty.
	 */
	@Override
	public void setValue(Object value) {
		String display = "";
		if (value != null) {
			ListItem item = listModel.findItem(idName, value);
			if (item == null) {
				value = null;
			} else {
				display = item.getAttribute(displayName).toString();
			}
		}
		this.value = value;
		textView.setText(display);
	}
}

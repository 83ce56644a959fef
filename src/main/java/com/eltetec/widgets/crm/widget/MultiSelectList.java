/*
 * Acts as a dropdown-like field that opens a MultiSelectTDialog when its text or arrow is tapped,
 * and shows the chosen names afterwards. The choices come from the ListModel: for each item, the
 * idName attribute becomes the choice id and the displayName attribute becomes its label. When the
 * selection is finished, the label shows the chosen names and getValue returns a String array of
 * their ids. The same class also draws rows for MultiSelectModelAdapter, through createItemView
 * and updateView.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.TypeDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectList extends LinearLayout implements Editable {
	private Context context;
	private String idName, displayName;
	private ListModel listModel;
	/**
	 * Holds whatever setValue stored, or, after a selection, the String[] of chosen ids.
	 */
	private Object value;
	private TextView textView = null;
	private boolean hasSelect;
	private int itemLayoutId = R.layout.dialog_mycontacts_item;
	private String dialogTitle;

	public MultiSelectList(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setText("");
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public MultiSelectList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dropdown, this);
		TypedArray typedArray;
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
		// getIndexCount covers only the attributes actually set in XML, so an attribute that is
		// left out leaves its field null.
		typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.DropDownList);
		for (int i = 0; i < typedArray.getIndexCount(); i++) {
			int attr = typedArray.getIndex(i);
			if (attr == R.styleable.DropDownList_idName)
				setIdName(typedArray.getString(attr));
			else if (attr == R.styleable.DropDownList_displayName)
				setDisplayName(typedArray.getString(attr));
		}
		// The typed array is returned to the system only after every read, because reading it
		// after recycle is not allowed.
		typedArray.recycle();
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

	public boolean isHasSelect() {
		return hasSelect;
	}

	public void setHasSelect(boolean hasSelect) {
		this.hasSelect = hasSelect;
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
	 * The text and the image share this listener, and each tap builds a fresh choice list through
	 * initList, so earlier selections are not shown as checked again.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MultiSelectTDialog multiSelectDialog = new MultiSelectTDialog(
					context, dialogTitle, new MultiSelectTDialog.OnSelectFinish() {
						@Override
						public void finish(
								List<TypeDialogAdapter.TypeChoice> list) {
							textView.setText("");
							String[] arrId = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								// Each name is put in front of the current text, so choosing A and
								// then B gives "A," and then "B,A,", with the names in reverse
								// order and a trailing comma.
								textView.setText(list.get(i).getName() + ","
										+ textView.getText());
								value = list.get(i).getId();
								arrId[i] = list.get(i).getId();
							}
							// Whatever happened in the loop, the final value is the array of ids,
							// kept in the same order as the list.
							value = arrId;
						}
					}, initList());
			multiSelectDialog.showD();
		}
	};

	/**
	 * Needs listModel, idName and displayName to be set first; with a null listModel, the call to
	 * getCount throws NullPointerException.
	 */
	private List<TypeDialogAdapter.TypeChoice> initList() {
		List<TypeDialogAdapter.TypeChoice> list = new ArrayList();
		for (int i = 0; i < listModel.getCount(); i++) {
			TypeDialogAdapter.TypeChoice dc = new TypeDialogAdapter.TypeChoice();
			dc.setId(listModel.getItem(i).getAttribute(idName).toString());
			dc.setName(listModel.getItem(i).getAttribute(displayName)
					.toString());
			// Every choice starts unchecked, whatever the current value is.
			dc.setChecked(false);
			list.add(dc);
		}
		return list;
	}

	/**
	 * Inflates a new row from itemLayoutId each time, without attaching it, so the adapter can
	 * return it; rows are never recycled.
	 */
	View createItemView(int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(getItemLayoutId(), parent, false);
	}

	/**
	 * The row layout must contain a view with id textView, or findViewById returns null and
	 * setText throws.
	 */
	public void updateView(View view, ListItem item, int position) {
		TextView textView = (TextView) view
				.findViewById(R.id.textView);
		textView.setText(item.getAttribute(displayName).toString());
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		// The value is stored, but the display is cleared rather than filled from it, so the text
		// and the value can disagree until the next selection.
		String text = "";
		this.value = value;
		textView.setText(text);
	}

}

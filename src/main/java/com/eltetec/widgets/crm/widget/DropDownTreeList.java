/*
 * A drop-down field for tree models: clicking it opens a TreeListSelectionDialog whose rows come
 * from createItemView and updateView. Picking a row shows the item's displayName attribute and
 * stores its idName attribute as the value. Selection happens inside each row's listeners, which
 * then close the dialog through closeDialog. setValue looks the item up by idName with the model's
 * findItem.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltetec.res.R;

public class DropDownTreeList extends LinearLayout implements Editable {

	private String idName;

	private String displayName;

	private TreeModel treeModel;

	private Object value;

	/**
	 * The most recently opened dialog; each click creates a new one, and closeDialog dismisses
	 * this one.
	 */
	private TreeListSelectionDialog dialog;

	private TextView textView = null;

	private int itemLayoutId = R.layout.default_tree_list_item;

	public DropDownTreeList(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public DropDownTreeList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);

		// Reads the DropDownList attribute set, so idName and displayName are given in XML exactly
		// as for DropDownList.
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

	public TreeModel getTreeModel() {
		return treeModel;
	}

	public void setTreeModel(TreeModel treeModel) {
		this.treeModel = treeModel;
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

	View createItemView(int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(getItemLayoutId(), parent, false);
	}

	public void updateView(View itemView, final TreeItem item, int index) {
		final TextView textView = (TextView) itemView.findViewById(R.id.textView);
		final RadioButton checkBox = (RadioButton) itemView
				.findViewById(R.id.radioButton);
		// Every row starts unchecked whatever the current value, and only selectable items get an
		// enabled radio button.
		checkBox.setChecked(false);
		if (item.allowSelect()) {
			checkBox.setEnabled(true);
		} else {
			checkBox.setEnabled(false);
		}
		// The displayName attribute must be non-null for every item shown.
		textView.setText(item.getAttribute(displayName).toString());
		// Only leaf rows respond to a click on their text; branch rows show the more icon instead.
		if (item.isLeaf()) {
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!item.allowSelect()) {
						return;
					}
					DropDownTreeList.this.textView.setText(item.getAttribute(
							displayName).toString());
					value = item.getAttribute(idName);
					// Checking the radio button also fires the listener below, which sets the same
					// text and value and closes the dialog a second time.
					checkBox.setChecked(true);
					closeDialog();
				}
			});
		}
		if (item.isLeaf()) {
			ImageView more = (ImageView) itemView.findViewById(R.id.more);
			more.setVisibility(View.GONE);
		} else {
			ImageView more = (ImageView) itemView.findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
		}
		// Checking the radio button selects the item whether or not it is a leaf; unchecking does
		// nothing.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					DropDownTreeList.this.textView.setText(item.getAttribute(
							displayName).toString());
					value = item.getAttribute(idName);
					closeDialog();
				}
			}
		});
	}

	protected void closeDialog() {
		// The isShowing check makes a second call harmless, which happens when a text click checks
		// the radio button and then closes the dialog itself.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog = new TreeListSelectionDialog(getContext(),
					DropDownTreeList.this);
			dialog.setItemLayoutId(getItemLayoutId());
			dialog.setTreeModel(treeModel);
			dialog.show();
		}
	};

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		String text = "";
		// A non-null value needs treeModel set; an id not found in the tree leaves the value null
		// and the text empty.
		if (value != null) {
			TreeItem item = treeModel.findItem(idName, value);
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

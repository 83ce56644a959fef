/*
 * Tree-based single-choice picker with the same label, value and attribute rules as DropDownList,
 * but it browses a TreeModel in a TreeListSelectionDialog. Each tap on the label or icon creates a
 * new dialog and keeps it in a field so row listeners can close it. Rows are built by
 * createItemView and filled by updateView, where a radio button, and for leaves the row text, make
 * a selection. A selection writes the label and value directly and closes the dialog. setValue
 * instead looks the item up through the model, so the model must be set first.
 */
package com.bradatro.andriodddit.widget;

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

import com.bradatro.oa.R;

public class DropDownTreeList extends LinearLayout implements Editable {

	/**
	 * 字段名
	 */
	private String idName;
	/**
	 * 显示名
	 */
	private String displayName;

	/**
	 * 列表每项布局
	 */
	private int itemLayoutId;

	private TextView textView = null;
	/**
	 * The chosen item's idName attribute, or null; set by row selection or by setValue.
	 */
	private Object value;

	public DropDownTreeList(Context context) {
		super(context);
		itemLayoutId = R.layout.default_tree_list_item;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);
	}

	public DropDownTreeList(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemLayoutId = R.layout.default_tree_list_item;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.dropdown, this);
		textView = (TextView) findViewById(R.id.textView);
		textView.setOnClickListener(click);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(click);

		// Reads the same DropDownList styleable as the flat picker, so both widgets take the same
		// idName and displayName XML attributes.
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

	private TreeModel treeModel;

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

	/**
	 * Binds one row: textView1 is the row's label, while textView used below is the widget's own
	 * label that shows the selection.
	 */
	public void updateView(View itemView, final TreeItem item,
			final int position) {
		TextView textView1 = (TextView) itemView.findViewById(R.id.textView);
		final RadioButton checkBox = (RadioButton) itemView.findViewById(R.id.radioButton);
		// The radio starts unchecked on each bind and is enabled only for items that allow
		// selection. The reset happens before this bind's listener is attached, and that listener
		// reacts only to a checked state, so the reset never selects anything.
		checkBox.setChecked(false);
		if (item.allowSelect()) {
			checkBox.setEnabled(true);
		}
		else {
			checkBox.setEnabled(false);
		}
		
		textView1.setText(item.getAttribute(displayName).toString());
		// Only leaf rows get a text tap handler, so tapping a non-leaf's text does nothing here; a
		// leaf that does not allow selection returns early.
		if (item.isLeaf()) {
			textView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!item.allowSelect()) {
						return;
					}
					textView.setText(item.getAttribute(displayName).toString());
					value = item.getAttribute(idName);
					// Checking the radio also fires its listener below, which repeats the label
					// and value update and closes the dialog; the closeDialog call after it then
					// finds nothing to do.
					checkBox.setChecked(true);
					closeDialog();
				}
			});
		}

		// The more icon is shown only on non-leaf rows.
		if (item.isLeaf()) {
			((ImageView) itemView.findViewById(R.id.more))
					.setVisibility(View.GONE);
		} else {
			((ImageView) itemView.findViewById(R.id.more))
					.setVisibility(View.VISIBLE);
		}
		// Unchecking is ignored; only a check selects the item, whether it comes from a user tap
		// or from the leaf text handler.
		checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							textView.setText(item.getAttribute(displayName)
									.toString());
							value = item.getAttribute(idName);
							closeDialog();
						}
					}
				});
	}

	/**
	 * The most recently opened dialog; null until the first tap.
	 */
	private TreeListSelectionDialog dialog;

	/**
	 * The null and isShowing checks make this do nothing before any dialog exists or once it is
	 * gone, which lets both row handlers call it in turn.
	 */
	protected void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private View.OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog = new TreeListSelectionDialog(getContext(),
					DropDownTreeList.this);
			dialog.setItemLayoutId(getItemLayoutId());
			dialog.setTreeModel(treeModel);
			// No item click listener is set after show, so the adapter the dialog installs stays
			// in place and selection runs through the row handlers in updateView.
			dialog.show();
		}
	};

	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * Same rule as DropDownList: a value with no matching item in the tree model clears both the
	 * value and the label.
	 */
	@Override
	public void setValue(Object value) {
		String display = "";
		if (value != null) {
			TreeItem item = treeModel.findItem(idName, value);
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

/*
 * Checkbox that exposes its checked state as a Boolean value through the Editable interface.
 */
package com.eltetec.widgets.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxEditor extends CheckBox implements Editable {

	public CheckBoxEditor(Context context) {
		super(context);
	}

	public CheckBoxEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Object getValue() {
		return this.isChecked();
	}

	@Override
	public void setValue(Object value) {
		// A null value unchecks the box; any non-null value must be a Boolean, or the cast throws.
		if (value != null) {
			this.setChecked((Boolean) value);
		} else {
			this.setChecked(false);
		}
	}

}

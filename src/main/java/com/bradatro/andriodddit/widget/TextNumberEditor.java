/*
 * Text input whose value is read as a number and written as text.
 */
package com.bradatro.andriodddit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextNumberEditor extends EditText implements Editable {
	public TextNumberEditor(Context context) {
		super(context);
	}

	public TextNumberEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextNumberEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Any text that Double.parseDouble rejects, including empty text, gives null; "12" gives 12.0
	 * as a Double.
	 */
	@Override
	public Object getValue() {
		Number value = null;
		try {
			value = Double.parseDouble(getText().toString());
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	@Override
	public void setValue(Object value) {
		setText(value == null ? "" : value.toString());
	}
}

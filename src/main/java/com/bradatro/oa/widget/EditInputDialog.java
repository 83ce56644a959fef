/*
 * A CustomDialog built from the editinput_dialog_view layout, whose text field callers read
 * through getEditCount. The second constructor chains to the first with the Transparent style, so
 * the field exists before its hint and text are set. It then attaches the given listener to
 * CustomDialog's sure button.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bradatro.oa.R;

/**
 * A CustomDialog with a text field: title, input, sure and cancel.
 */
public class EditInputDialog extends CustomDialog {
	private EditText editCount;

	public EditInputDialog(Activity activity, int theme) {
		super(activity, R.layout.editinput_dialog_view, theme);
		editCount = (EditText) findViewById(R.id.edit);
	}

	/**
	 * Opens with the title, the hint and the text to edit; sure runs the listener.
	 */
	public EditInputDialog(Activity activity, String title, String hint, String text, View.OnClickListener onSure) {
		this(activity, R.style.Transparent);
		setTitle(title);
		editCount.setHint(hint);
		editCount.setText(text);
		getBtnSure().setOnClickListener(onSure);
	}

	public EditText getEditCount() {
		return editCount;
	}
}

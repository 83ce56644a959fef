/*
 * Builds a TextNumberEditor that has the same look as the plain text editor but accepts only
 * numeric input.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;

import com.eltetec.res.R;
import com.bradatro.andriodddit.utils.Utils;
import com.eltetec.widgets.crm.widget.TextNumberEditor;

public class DefaultNumberTextEditorPrototype implements Prototype {
	public static final Prototype INSTANCE = new DefaultNumberTextEditorPrototype();
	
	 @Override
	public View createView(Context context) {
		TextNumberEditor text = new TextNumberEditor(context);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The left padding goes through Utils.dip2px while the other three values are raw pixels;
		// EditActivity replaces all four when it puts the editor in a row.
		text.setPadding(Utils.dip2px(context, 5), 5, 5, 10);
		text.setBackgroundResource(R.drawable.edit_right);
		text.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		text.setSingleLine(false);
		text.setWidth(20);
		// The arguments are sign=false and decimal=true, so digits and a decimal point are
		// accepted but a minus sign is not.
		DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
		text.setKeyListener(numericOnlyListener);
		return text;
	}
}

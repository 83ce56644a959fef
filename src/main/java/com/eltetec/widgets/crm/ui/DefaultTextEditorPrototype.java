/*
 * Builds the default free-text editor: a TextEditor that accepts multi-line text and uses the
 * shared edit background and text size.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.eltetec.res.R;
import com.bradatro.andriodddit.utils.Utils;
import com.eltetec.widgets.crm.widget.TextEditor;

public class DefaultTextEditorPrototype implements Prototype {
	public static final Prototype INSTANCE = new DefaultTextEditorPrototype();
	
	 @Override
	public View createView(Context context) {
		TextEditor text = new TextEditor(context);
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// This padding is overwritten by EditActivity when the editor is placed in a table row.
		text.setPadding(Utils.dip2px(context, 5), 5, 5, 10);
		text.setBackgroundResource(R.drawable.edit_right);
		text.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		text.setSingleLine(false);
		text.setWidth(20);
		return text;
	}
}

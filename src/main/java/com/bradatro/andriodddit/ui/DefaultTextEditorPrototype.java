/*
 * Builds a multi-line TextEditor with the shared edit background and the text size from resources.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.bradatro.andriodddit.utils.Utils;
import com.bradatro.andriodddit.widget.TextEditor;
import com.bradatro.oa.R;

public class DefaultTextEditorPrototype implements Prototype{
    public static final Prototype INSTANCE= new DefaultTextEditorPrototype();
    @Override
    public View createView(Context context) {
        TextEditor text = new TextEditor(context);
        // The multi-line flag matches setSingleLine(false) below, so long input wraps instead of
        // scrolling on one line.
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Only the left padding is in dip. EditActivity.addBiningEditor replaces this padding when
        // it adds the editor to a row.
        text.setPadding(Utils.dip2px(context, 5), 5, 5, 10);
        text.setBackgroundResource(R.drawable.edit_right);
        text.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
        text.setSingleLine(false);
        text.setWidth(20);
        return text;
    }
}

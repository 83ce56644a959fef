/*
 * Builds a CheckBoxEditor that is sized to its content and centred in its table cell, using the
 * checkbox drawable from resources.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;

import com.bradatro.andriodddit.widget.CheckBoxEditor;
import com.bradatro.oa.R;

public class CheckBoxEditorPrototype implements Prototype {
    /**
     * This instance is shared, but createView still returns a new view on each call, since a view
     * can sit in only one parent.
     */
    public static final Prototype INSTANCE= new CheckBoxEditorPrototype();

    @Override
    public View createView(Context context) {
        CheckBoxEditor cb = new CheckBoxEditor(context);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.width = TableRow.LayoutParams.WRAP_CONTENT;
        lp.height = TableRow.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        cb.setLayoutParams(lp);
        cb.setButtonDrawable(R.drawable.checkbox_selector);
        return cb;
    }
}

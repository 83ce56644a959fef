/*
 * Builds a DateEditor that fills its table cell.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;

import com.bradatro.andriodddit.widget.DateEditor;

public class DateEditorPrototype implements Prototype {
    public static final Prototype INSTANCE=new DateEditorPrototype();
    @Override
    public View createView(Context context) {
        DateEditor editor = new DateEditor(context);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.height = TableRow.LayoutParams.FILL_PARENT;
        lp.width = TableRow.LayoutParams.FILL_PARENT;
        // Column index 2 matches the third child slot where EditActivity.addBiningEditor places
        // editors, after the label and the divider.
        lp.column = 2;
        editor.setLayoutParams(lp);
        return editor;
    }
}

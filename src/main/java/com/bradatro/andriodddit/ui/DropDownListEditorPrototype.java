/*
 * Builds a DropDownList that fills its table cell.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;

import com.bradatro.andriodddit.widget.DropDownList;

public class DropDownListEditorPrototype implements Prototype {
    public static final Prototype INSTANCE=new DropDownListEditorPrototype();
    @Override
    public View createView(Context context) {
        DropDownList list = new DropDownList(context);
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        lp.height = TableRow.LayoutParams.FILL_PARENT;
        lp.width = TableRow.LayoutParams.FILL_PARENT;
        // Column 2 lines up with the slot after the label and divider in each row built by
        // EditActivity.addBiningEditor.
        lp.column = 2;
        list.setLayoutParams(lp);
        return list;
    }
}

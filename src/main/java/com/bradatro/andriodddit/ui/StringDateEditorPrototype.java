/*
 * Creates a new StringDateEditor for each call, sized to fill its table row cell, through the
 * shared INSTANCE.
 */
package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;

import com.bradatro.andriodddit.widget.StringDateEditor;

public class StringDateEditorPrototype implements Prototype{

	public final static Prototype INSTANCE = new StringDateEditorPrototype();
	@Override
	public View createView(Context context) {
		StringDateEditor d = new StringDateEditor(context);
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.height = TableRow.LayoutParams.MATCH_PARENT;
		lp.width = TableRow.LayoutParams.MATCH_PARENT;
		// Column 2 follows the label at 0 and the hidden divider at 1 in rows built by
		// EditDetailsActivity.
		lp.column = 2;
		d.setLayoutParams(lp);
		return d;
	}
}

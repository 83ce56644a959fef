package com.bradatro.andriodddit.ui;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;

import com.bradatro.andriodddit.widget.DropDownTreeList;

/**
 * Creates a new DropDownTreeList for each call, filling its table row cell, and exposes the
 * factory through the shared INSTANCE.
 */
public class TreeDropDownListEditorPrototype implements Prototype{
	public final static Prototype INSTANCE = new TreeDropDownListEditorPrototype();
	@Override
	public View createView(Context context) {
		DropDownTreeList dropDownTreeList = new DropDownTreeList(context);
		TableRow.LayoutParams lp = new TableRow.LayoutParams();
		lp.height = TableRow.LayoutParams.MATCH_PARENT;
		lp.width = TableRow.LayoutParams.MATCH_PARENT;
		// Column 2 matches the editor slot after the label and divider in rows that
		// EditDetailsActivity builds.
		lp.column = 2;
		dropDownTreeList.setLayoutParams(lp);
		return dropDownTreeList;
	}
}

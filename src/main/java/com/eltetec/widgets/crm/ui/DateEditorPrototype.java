/*
 * Builds a DateEditor that fills its cell in the third column, index 2, after the label and the
 * hidden divider that EditActivity puts in each row.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.eltetec.widgets.crm.widget.DateEditor;

public class DateEditorPrototype implements Prototype {
	public static final Prototype INSTANCE = new DateEditorPrototype();
	
	 @Override
	public View createView(Context context) {
		DateEditor d=new DateEditor(context);
		TableRow.LayoutParams lp=new TableRow.LayoutParams();
		lp.height=ViewGroup.LayoutParams.FILL_PARENT;
		lp.width=ViewGroup.LayoutParams.FILL_PARENT;
		lp.column=2;
		d.setLayoutParams(lp);
		return d;
	}
}

/*
 * Supplies the multi-choice MultiSelectList editor through a shared instance; its TableRow params
 * fill the cell and place it in column 2, after the row's label and divider.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.eltetec.widgets.crm.widget.MultiSelectList;

public class SelectListEditorPrototype implements Prototype {
	public static final Prototype INSTANCE = new SelectListEditorPrototype();
	
	 @Override
	public View createView(Context context) {
		MultiSelectList d=new MultiSelectList(context);
		TableRow.LayoutParams lp=new TableRow.LayoutParams();
		lp.height=ViewGroup.LayoutParams.FILL_PARENT;
		lp.width=ViewGroup.LayoutParams.FILL_PARENT;
		lp.column=2;
		d.setLayoutParams(lp);
		return d;
	}
}

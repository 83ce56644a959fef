/*
 * Creates a DropDownTreeList editor with fill-parent TableRow params at column index 2, the editor
 * cell of rows built by EditActivity; the single INSTANCE keeps no state and can be reused by any
 * binding.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.eltetec.widgets.crm.widget.DropDownTreeList;

public class TreeDropDownListEditorPrototype implements Prototype {
	public static final Prototype INSTANCE = new TreeDropDownListEditorPrototype();
	
	 @Override
	public View createView(Context context) {
		DropDownTreeList d=new DropDownTreeList(context);
		TableRow.LayoutParams lp=new TableRow.LayoutParams();
		lp.height=ViewGroup.LayoutParams.FILL_PARENT;
		lp.width=ViewGroup.LayoutParams.FILL_PARENT;
		lp.column=2;
		d.setLayoutParams(lp);
		return d;
	}
}

/*
 * Builds a CheckBoxEditor sized to its content and centred in its table cell, with a custom
 * selector as the box image.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.eltetec.res.R;
import com.eltetec.widgets.crm.widget.CheckBoxEditor;

public class CheckBoxEditorPrototype implements Prototype {
	public static final Prototype INSTANCE = new CheckBoxEditorPrototype();
	
	 @Override
	public View createView(Context context) {
		CheckBoxEditor cb=new CheckBoxEditor(context);
		// TableRow params are used because EditActivity places each editor inside a TableRow.
		TableRow.LayoutParams lp=new TableRow.LayoutParams();
		lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity=Gravity.CENTER;
		cb.setLayoutParams(lp);
		cb.setButtonDrawable( R.drawable.checkbox_selector);
		return cb;
	}
}

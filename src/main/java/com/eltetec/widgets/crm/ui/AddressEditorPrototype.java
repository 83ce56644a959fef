/*
 * Builds the editor view for an address field: a multi-line AddressEdit with underlined blue text,
 * a press background and a marker drawable on its right, handed out through one shared INSTANCE
 * that holds no state.
 */
package com.eltetec.widgets.crm.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.widgets.crm.widget.AddressEdit;

public class AddressEditorPrototype implements Prototype {
	public static final Prototype INSTANCE = new AddressEditorPrototype();
	
	 @Override
	public View createView(Context context) {
		AddressEdit text = new AddressEdit(context);
		text.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		text.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		text.setBackgroundResource(R.drawable.syrenia_press_bg);
		// The integer resource is read as a plain number, and setTextSize treats it as scaled
		// pixels.
		text.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		text.setSingleLine(false);
		text.setWidth(20);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		text.setTextColor(context.getResources().getColor(R.color.syrenia_blue));
		Drawable d=context.getResources().getDrawable(R.drawable.drawble_mark_sngle);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here;
		// without them the marker would have zero size.
		d.setBounds(0, 0, PxUtil.dip2px(context, 20), PxUtil.dip2px(context, 33));
		text.setCompoundDrawables(null, null, d, null);
		return text;
	}
}

/*
 * Builds a sign-in field row: a label followed by an underlined, multi-line text view with a
 * dropdown selector background and highlight colour. The text view goes straight into the
 * LinearLayout, with no FrameLayout or decoration icon. A SignInEditorObject is created only when
 * fieldDef is a SignInModelFieldDef; otherwise a debug line is logged and null is returned.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.graphics.Paint;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.SignInModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.SignInEditorObject;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;

public class SignInEditorObjectBuilder extends EditorObjectBuilder {
	@Override
	public EditorObject build(Activity activity, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		TextView labTextView = labelCreate(activity);
		labTextView.setText(fieldDef.getName());

		TextView editTextView = new TextView(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// A vertical margin of 6 dp is converted to pixels for the top and bottom, with no
		// horizontal margin.
		layoutParams.setMargins(0, PxUtil.dip2px(activity, 6), 0,
				PxUtil.dip2px(activity, 6));
		layoutParams.gravity = android.view.Gravity.CENTER_VERTICAL;
		editTextView.setLayoutParams(layoutParams);
		editTextView.setTextSize(activity.getResources().getInteger(
				R.integer.edit_text_size));
		editTextView.setMinHeight(minHeight);
		// Paint.setFlags replaces the paint's whole flag set with just the underline flag rather
		// than adding it to the existing flags.
		editTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置文字的下划线样式
		editTextView.setBackgroundResource(R.drawable.dropdown_selector);
		editTextView.setTextColor(activity.getResources().getColor(
				R.color.navigation_press));
		// Multi-line is allowed, so long sign-in text wraps and the row grows taller instead of
		// being cut off.
		editTextView.setSingleLine(false);

		// No orientation is set, so the LinearLayout keeps its default horizontal orientation and
		// the label and text sit side by side.
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(labTextView);
		linearLayout.addView(editTextView);

		SignInEditorObject result = null;

		// The check is by runtime type rather than by DataType, so subclasses of
		// SignInModelFieldDef also qualify.
		if (fieldDef instanceof SignInModelFieldDef) {
			result = new SignInEditorObject(itemDef.getBindField(),
					linearLayout, labTextView, editTextView,
					itemDef.isNullable());
		} else {
			// The views built above are discarded here, and the method returns null.
			Logger.d("SignInEditorObjectBuilder 忽略配置项:"
					+ itemDef.getBindField());
		}

		return result;
	}

}

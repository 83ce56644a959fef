/*
 * Builds a labelled numeric input row: a label, then a FrameLayout holding an EditText and an
 * edit-icon decoration, all in a horizontal LinearLayout. The EditText accepts only the digits 0-9
 * and the decimal point. The result is a NumberEditorObject bound to the item's bind field and
 * nullable flag. Unlike the enum builder, it does not check the field's data type and never
 * returns null.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.NumberEditorObject;
import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

public class NumberEditorObjectBuilder extends EditorObjectBuilder {

	@Override
	public EditorObject build(Activity activity, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		TextView labTextView = labelCreate(activity);
		labTextView.setText(fieldDef.getName());

		// 编辑区域显示的控件
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// minHeight is given in dp and converted to pixels, so the frame keeps a minimum height on
		// every screen density.
		frameLayout.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
		// 编辑区域控件
		EditText editView = new EditText(activity);
		editView.setBackgroundResource(R.drawable.edit_right);// 设置背景
		editView.setTextSize(activity.getResources().getInteger(
				R.integer.edit_text_size));// 设置字体大小
		editView.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入类型
		// The arguments are sign=false and decimal=true. The getAcceptedChars override limits
		// typed characters to 0-9 and '.', so "12.5" can be entered, while the minus in "-3" is
		// rejected.
		DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false,
				true) {
			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9', '.' };
				return numberChars;
			}
		};
		// This listener decides which key presses reach the field, and it replaces any earlier key
		// listener on the EditText.
		editView.setKeyListener(numericOnlyListener);
		editView.setGravity(android.view.Gravity.CENTER_VERTICAL);// 设置对其方式
		// 布局定义
		FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		editParams.gravity = android.view.Gravity.CENTER_VERTICAL;
		editView.setLayoutParams(editParams);
		// The EditText is added before the icon, so the icon sits above it in the FrameLayout's
		// drawing order.
		frameLayout.addView(editView);
		// 装饰标签
		ImageView ImageTag = imgTagCreate(activity, R.drawable.syrenia_edit);
		frameLayout.addView(ImageTag);

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// With no index given, children are appended in call order: the label, then the edit
		// frame.
		linearLayout.addView(labTextView);
		linearLayout.addView(frameLayout);

		// This is built unconditionally, whatever the data type of fieldDef.
		EditorObject result = new NumberEditorObject(itemDef.getBindField(),
				linearLayout, labTextView, editView, itemDef.isNullable());
		return result;
	}

}

/*
 * Builds one labelled row for a multi-select enum field: a label on the left, and on the right a
 * framed text area with a triangle decoration, both inside a horizontal LinearLayout. An editor is
 * produced only when the field's data type is MulEnums or MultiQuerySQL. In that case a
 * MulEnumEditorObject is created and fed the field's enum list, its name as the dialog title and
 * its initial value. For any other type the views are built but thrown away, a debug line is
 * logged and null is returned, so callers must handle a null result.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.MulEnumEditorObject;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;

public class MulEnumEditorObjectBuilder extends EditorObjectBuilder {
	@Override
	public EditorObject build(Activity activity, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		EditorObject result = null;
		TextView labTextView = labelCreate(activity);
		labTextView.setText(fieldDef.getName());

		// 编辑区域显示的控件
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout.setBackgroundResource(R.drawable.syrenia_press_bg);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// minHeight is not declared here, so it comes from EditorObjectBuilder; it is treated as
		// dp and converted to pixels for the frame's minimum height.
		frameLayout.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
		// 编辑区域控件
		TextView editTextView = new TextView(activity);
		// The size comes from an integer resource; setTextSize(float) reads it as scaled pixels
		// (sp).
		editTextView.setTextSize(activity.getResources().getInteger(
				R.integer.edit_text_size));
		editTextView.setGravity(android.view.Gravity.CENTER_VERTICAL);
		// 布局定义
		FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		editParams.gravity = android.view.Gravity.CENTER_VERTICAL;
		editTextView.setLayoutParams(editParams);
		// The text view is added before the triangle, so the triangle is drawn on top of it inside
		// the FrameLayout.
		frameLayout.addView(editTextView);
		// 装饰三角形
		ImageView spanTag = imgTagCreate(activity, R.drawable.syrenia_span, 18,
				11);
		frameLayout.addView(spanTag);

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The explicit indexes 0 and 1 put the label first and the framed edit area second in the
		// horizontal row.
		linearLayout.addView(labTextView, 0);
		linearLayout.addView(frameLayout, 1);

		// Both multi-value types share the same editor; any other data type falls to the else
		// branch and yields null.
		if ((fieldDef.getDataType() == DataType.MulEnums)
				|| (fieldDef.getDataType() == DataType.MultiQuerySQL)) {
			result = new MulEnumEditorObject(itemDef.getBindField(),
					linearLayout, labTextView, editTextView,
					itemDef.isNullable());

			// The cast throws ClassCastException if a field of either of these types is not an
			// EnumModelFieldDef.
			EnumModelFieldDef enumModelFieldDef = (EnumModelFieldDef) fieldDef;

			((MulEnumEditorObject) result).setDropListModle(enumModelFieldDef
					.getEnums());
			((MulEnumEditorObject) result).setDialogTitle(enumModelFieldDef
					.getName());

			((MulEnumEditorObject) result).setValue(enumModelFieldDef
					.getInitialValue(activity, null));
		} else {
			// The views built above are discarded here, and result stays null.
			Logger.d("MulEnumEditorObjectBuilder 忽略配置项:"
					+ itemDef.getBindField());
		}
		return result;
	}
}

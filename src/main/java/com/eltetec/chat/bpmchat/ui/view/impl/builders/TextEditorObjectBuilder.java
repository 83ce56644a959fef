/*
 * Builds a free-text input row: a label, then a FrameLayout containing an EditText with an
 * edit-icon decoration, laid out horizontally. It returns a TextEditorObject for every call, bound
 * to the item's bind field and nullable flag. Unlike the number builder, it sets no input type or
 * key listener, so any text can be typed.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.TextEditorObject;
import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

/**
 * 生成长方形文本编辑对象。
 */
public class TextEditorObjectBuilder extends EditorObjectBuilder {
	@Override
	public EditorObject build(Activity activity, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		TextView labTextView = labelCreate(activity);
		labTextView.setText(fieldDef.getName());

		// 显示控件
		FrameLayout frameLayout = new FrameLayout(activity);
		frameLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The minimum height is in dp, converted to pixels, so the frame is at least this tall
		// even when the EditText is shorter.
		frameLayout.setMinimumHeight(PxUtil.dip2px(activity, minHeight));
		// 编辑区域控件
		EditText editView = new EditText(activity);
		editView.setBackgroundResource(R.drawable.edit_right);// 设置背景
		editView.setTextSize(activity.getResources().getInteger(
				R.integer.edit_text_size));// 设置字体大小
		editView.setGravity(android.view.Gravity.CENTER_VERTICAL);// 设置字体方向
		// 布局定义
		FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The EditText wraps its own height, so CENTER_VERTICAL centres it when the frame's
		// minimum height is larger than the text box.
		editParams.gravity = android.view.Gravity.CENTER_VERTICAL;
		editView.setLayoutParams(editParams);
		// 装饰标签
		ImageView ImageTag = imgTagCreate(activity, R.drawable.syrenia_edit);
		frameLayout.addView(editView);
		// The icon is added after the EditText, so it is drawn above it.
		frameLayout.addView(ImageTag);

		LinearLayout linearLayout = new LinearLayout(activity);
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, and its constructor forces
		// the width to MATCH_PARENT, so the row fills its parent's width.
		linearLayout.setLayoutParams(new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(labTextView);
		linearLayout.addView(frameLayout);

		labTextView.setText(fieldDef.getName());

		// This is never null, whatever the field's data type.
		EditorObject result = new TextEditorObject(itemDef.getBindField(),
				linearLayout, labTextView, editView, itemDef.isNullable());
		return result;
	}

}

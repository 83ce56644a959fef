/*
 * Builds a read-only labelled value row. A TextView with the edit background and 6 dp vertical
 * margins sits beside a label in a horizontal row, with no wrapping frame or icon. A
 * LabelEditorObject is made only when itemDef is a LabelEditItemDef. It gets that item's format
 * and the field's data type. For other item types it logs the bind field and returns null.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.LabelEditorObject;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.LabelEditItemDef;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;

public class LabelEditorObjectBuilder extends EditorObjectBuilder {

	@Override
	public EditorObject build(Activity context, EditItemDef itemDef,ModelFieldDef fieldDef) {
		TextView labTextView = labelCreate(context);
		labTextView.setText(fieldDef.getName());
		// 创建标签
		TextView editTextView = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 6 dp top and bottom margins set the value apart, since this row has no
		// minimum-height frame around it.
		lp.setMargins(0, PxUtil.dip2px(context, 6), 0, PxUtil.dip2px(context, 6));
		lp.gravity = Gravity.CENTER_VERTICAL;
		editTextView.setLayoutParams(lp);
		editTextView.setBackgroundResource(R.drawable.edit_right);
		editTextView.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		// Unlike the frame-based builders, this passes minHeight straight to the TextView, without
		// dip2px.
		editTextView.setMinHeight(minHeight);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(labTextView);
		linearLayout.addView(editTextView);
		LabelEditorObject labelEditorObject = null;
		// The format and data type are passed on together, so the editor has both when it fills in
		// the text.
		if(itemDef instanceof LabelEditItemDef){
			LabelEditItemDef labelEditItemDef = (LabelEditItemDef) itemDef;
			 labelEditorObject = new LabelEditorObject(itemDef.getBindField(),linearLayout, labTextView, editTextView,itemDef.isNullable());
			labelEditorObject.setFormat(labelEditItemDef.getFormat());
			labelEditorObject.setDataType(fieldDef.getDataType());
		}else{
			Logger.d("LabelEditorObjectBuilder 忽略配置项:"+itemDef.getBindField());
		}
		return labelEditorObject;

	}

}

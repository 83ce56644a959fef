/*
 * Builds a labelled employee row. A frame with a pressed-state background holds a TextView that
 * fills it, with a handler icon on top, and the frame sits beside a label in a horizontal row. An
 * EmployeeEditorObject is made only when itemDef is an EmployeeEditItemDef, which supplies the
 * read-only flag. The editor is titled with the field name. For any other item type it logs the
 * bind field and returns null.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.EmployeeEditorObject;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.EmployeeEditItemDef;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;

public class EmployeeEditorObjectBuilder extends EditorObjectBuilder{

	@Override
	public EditorObject build(Activity context, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		FrameLayout.LayoutParams lp;
		TextView labTextView = labelCreate(context);
		labTextView.setText(fieldDef.getName());

		FrameLayout linearLayoutText = new FrameLayout(context);
		// The background is set on the frame, so the whole area right of the label shows pressed
		// feedback, not just the text.
		linearLayoutText.setBackgroundResource(R.drawable.syrenia_press_bg);
		linearLayoutText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutText.setMinimumHeight(PxUtil.dip2px(context, minHeight));
		// 创建标签
		TextView editTextView = new TextView(context);
		editTextView.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		editTextView.setGravity(Gravity.CENTER_VERTICAL);
		// MATCH_PARENT in both directions makes the text fill the frame, so the frame's minimum
		// height decides the row height.
		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		editTextView.setLayoutParams(lp);
		linearLayoutText.addView(editTextView);

		// The icon is added after the TextView, so it is drawn over it.
		linearLayoutText.addView(imgTagCreate(context, R.drawable.bpm_current_handler));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(labTextView,0);
		linearLayout.addView(linearLayoutText,1);
		EmployeeEditorObject employeeEditorObject = null;
		// The test is on the item definition, not the field definition, so any field type can get
		// an employee editor if its item is configured this way.
		if(itemDef instanceof EmployeeEditItemDef){
			EmployeeEditItemDef employeeEditItemDef = (EmployeeEditItemDef) itemDef;
			employeeEditorObject = new EmployeeEditorObject(itemDef.getBindField(),linearLayout, labTextView, editTextView,employeeEditItemDef.isReadOnly(),itemDef.isNullable());
			// The field name is also set as the editor's title.
			employeeEditorObject.setTitle(fieldDef.getName());
		}else{
			Logger.d("EmployeeEditorObjectBuilder忽略配置项:"+itemDef.getBindField());
		}
		return employeeEditorObject;
	}

}

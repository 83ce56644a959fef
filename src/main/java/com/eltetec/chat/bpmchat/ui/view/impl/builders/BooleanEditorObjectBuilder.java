/*
 * Builds a labelled checkbox row for a Boolean field. It makes a label and a frame that holds a
 * CheckBox with a custom button drawable, and puts them side by side in a horizontal row. Only
 * when the field's data type is Boolean is the row wrapped in a BooleanEditorObject, which is
 * given the field's enum list. For any other type it logs the bind field and returns null, so
 * callers must be ready for a null editor.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.BooleanEditorObject;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;

public class BooleanEditorObjectBuilder extends EditorObjectBuilder{

	@Override
	public EditorObject build(Activity context, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		FrameLayout.LayoutParams lp;
		TextView labTextView = labelCreate(context);
		labTextView.setText(fieldDef.getName());


		FrameLayout linearLayoutText = new FrameLayout(context);
		linearLayoutText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutText.setMinimumHeight(PxUtil.dip2px(context, minHeight));
		
		CheckBox editView = new CheckBox(context);
		editView.setButtonDrawable(R.drawable.syrenia_checkbox_2);// 设置按钮图片
		editView.setGravity(Gravity.CENTER_VERTICAL);
		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		// The MATCH_PARENT size given to the constructor is replaced by a fixed 40 by 40 dp box,
		// set 30 dp in from the left edge of the frame.
		lp.width = PxUtil.dip2px(context, 40);
		lp.height = PxUtil.dip2px(context, 40);
		lp.setMargins(PxUtil.dip2px(context,30), 0, 0, 0);
		editView.setLayoutParams(lp);
		linearLayoutText.addView(editView);

		LinearLayout linearLayout = new LinearLayout(context);
		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(tableParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(labTextView);
		linearLayout.addView(linearLayoutText);

		labTextView.setText(fieldDef.getName());
		// The editor stays null unless the data type check below passes, and null is what gets
		// returned in that case.
		BooleanEditorObject editorObject = null;
		// Data types are compared by identity. The cast below assumes every Boolean field
		// definition is an EnumModelFieldDef; any other class throws a ClassCastException instead
		// of returning null.
		if(DataType.Boolean== fieldDef.getDataType()){
			EnumModelFieldDef modelFieldDef = (EnumModelFieldDef) fieldDef;
			editorObject = new BooleanEditorObject(itemDef.getBindField(),linearLayout, labTextView, editView,itemDef.isNullable());
			// The field's enum definitions are passed to the checkbox editor through setEnumDefs.
			editorObject.setEnumDefs(modelFieldDef.getEnums());
			
		}else{
			Logger.d("BooleanEditorObjectBuilder忽略配置项:"+itemDef.getBindField());
		}

		return editorObject;
		
	}

}

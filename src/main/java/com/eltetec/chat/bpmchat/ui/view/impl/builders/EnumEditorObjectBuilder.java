/*
 * Builds a labelled drop-down style row for choice fields. A frame with a pressed-state background
 * holds a TextView for the chosen value, with a small arrow-style icon on top, and the frame sits
 * beside a label in a horizontal row. The EnumEditorObject is made only for Boolean, Enums or
 * QuerySQL data types. It gets the field's enum list as its drop-list model and the field name as
 * its dialog title. For other types it logs the bind field and returns null.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.DataType;
import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.EnumModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.EnumEditorObject;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;

public class EnumEditorObjectBuilder extends EditorObjectBuilder {

	@Override
	public EditorObject build(Activity context,
			EditItemDef itemDef, ModelFieldDef fieldDef) {
		FrameLayout.LayoutParams lp;
		TextView labTextView = labelCreate(context);
		labTextView.setText(fieldDef.getName());
		FrameLayout linearLayoutText = new FrameLayout(context);
		linearLayoutText.setBackgroundResource(R.drawable.syrenia_press_bg);
		linearLayoutText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutText.setMinimumHeight(PxUtil.dip2px(context, minHeight));
		// 创建标签
		TextView editTextView = new TextView(context);
		editTextView.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		editTextView.setGravity(Gravity.CENTER_VERTICAL);
		// The text fills the frame in both directions, so a tap anywhere in the frame lands on it.
		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		editTextView.setLayoutParams(lp);
		linearLayoutText.addView(editTextView);
		
		// This overload of imgTagCreate takes explicit sizes, here 18 and 11, unlike the text-area
		// builder, which uses the default size.
		linearLayoutText.addView(imgTagCreate(context, R.drawable.syrenia_span,18,11));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(labTextView,0);
		linearLayout.addView(linearLayoutText,1);
		EnumEditorObject editorObject = null;
		// Three data types share this editor. The cast below assumes each of them is described by
		// an EnumModelFieldDef; a different class throws ClassCastException rather than giving
		// null.
		if(fieldDef.getDataType()==DataType.Boolean|| fieldDef.getDataType()==DataType.Enums
				|| fieldDef.getDataType()== DataType.QuerySQL
				){

			editorObject = new EnumEditorObject(itemDef.getBindField(),linearLayout, labTextView, editTextView,itemDef.isNullable());
			EnumModelFieldDef modelFieldDef = (EnumModelFieldDef) fieldDef;
			// The enum list from the field definition becomes the drop list the editor offers.
			editorObject.setDropListModle(modelFieldDef.getEnums());
			// The field name doubles as the title of the choice dialog.
			editorObject.setDialogTitle(modelFieldDef.getName());
		}else{
			Logger.d("EnumEditorObjectBuilder忽略配置项:"+itemDef.getBindField());
		}
		return editorObject;
	}

}

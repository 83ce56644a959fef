/*
 * Builds an image row by inflating the ct_image_detials layout and placing it alone in a
 * horizontal row. The label is taken from inside the inflated layout. An ImageEditorObject is made
 * only when fieldDef is an ImageModelFieldDef; otherwise the bind field is logged and null is
 * returned.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.ImageModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.ImageEditorObject;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.andriodddit.utils.Utils;

public class ImageEditorObjectBuilder extends EditorObjectBuilder{

	@Override
	public EditorObject build(Activity context, EditItemDef itemDef, ModelFieldDef fieldDef) {
		ImageEditorObject editorObject  = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout_ attributes of the layout's root, so the
        // layout params are set in code on the next lines.
        View editView = inflater.inflate(R.layout.ct_image_detials, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editView.setLayoutParams(lp);
		// Adds 10 dp of top and bottom padding, converted with Utils.dip2px.
		editView.setPadding(0, Utils.dip2px(context, 10.0F), 0, Utils.dip2px(context, 10.0F));
		
        // The label must exist in the inflated layout under this id; if it is missing,
        // findViewById returns null and the setText call throws.
        TextView labTextView = (TextView)editView.findViewById(R.id.label_ct_image);
        labTextView.setText(fieldDef.getName());
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(editView);
		// The type check comes after the views are built, so a rejected field still pays the
		// inflation cost but gets no editor.
		if (fieldDef instanceof ImageModelFieldDef) {
			editorObject = new ImageEditorObject(itemDef.getBindField(),linearLayout, labTextView, editView,itemDef.isNullable());
		}else{
			Logger.d("ImageEditorObjectBuilder 忽略配置项:"+itemDef.getBindField());
		}
		return editorObject;
	}

}

/*
 * Builds the row for a list-of-models field. It inflates the detials layout, takes the label from
 * inside it, and wraps it in a horizontal row. A ListModelEditorObject is always built and
 * returned. It gets the read-only flag and the per-item view definition from the item definition,
 * and the per-item model definition from the field definition. There is no type check, so both
 * definitions must be the list types or a ClassCastException is thrown.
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
import com.eltetec.chat.bpmchat.ui.model.impl.ListModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.ListModelEditorObject;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.ListModelEditItemDef;
import com.eltetec.res.R;
import com.bradatro.andriodddit.utils.Utils;

public class ListModelEditorObjectBuilder extends EditorObjectBuilder{

	@Override
	public EditorObject build(Activity context, EditItemDef itemDef, ModelFieldDef fieldDef) {
		ListModelEditorObject editorObject = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so its root layout_ attributes are ignored;
        // the width and height are set in code just below.
        View editView = inflater.inflate(R.layout.detials, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editView.setLayoutParams(lp);
		editView.setPadding(0, Utils.dip2px(context, 10.0F), 0, Utils.dip2px(context, 10.0F));
		
        // The label must exist in the inflated layout under this id; if it is missing, setText
        // throws on the null view.
        TextView labTextView = (TextView)editView.findViewById(R.id.label_model_list);
        labTextView.setText(fieldDef.getName());
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(editView);
		// The cast is unconditional; passing any other item definition type throws a
		// ClassCastException instead of returning null.
		ListModelEditItemDef listModelEditemDef = (ListModelEditItemDef) itemDef;
		editorObject = new ListModelEditorObject(itemDef.getBindField(),linearLayout, labTextView, editView,listModelEditemDef.isReadOnly(),itemDef.isNullable());
		ListModelFieldDef listModelFieldDef = (ListModelFieldDef) fieldDef;
		editorObject.setItemModelDef(listModelFieldDef.getItemModelDef());
		// The name of the item model definition is set to the field's name, after the editor
		// already holds that definition. The editor sees the new name only if getItemModelDef
		// returns the same object both times.
		listModelFieldDef.getItemModelDef().setName(fieldDef.getName());
		// The item view definition describes how each list entry is displayed, alongside the item
		// model set above.
		editorObject.setItemViewDef(listModelEditemDef.getViewDef());
		return editorObject;
	}

}

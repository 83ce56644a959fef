/*
 * Builds one labelled multi-line text row for a form. It makes a label, then a frame that holds an
 * EditText with an edit icon over it, and places both side by side in a horizontal row. The row,
 * the label and the EditText are handed to a TextEditorObject with the bound field name and the
 * nullable flag. That object is returned, and this builder never returns null.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.Gravity;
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
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.TextAreaEditItemDef;
import com.eltetec.res.R;
import com.bradatro.oa.util.PxUtil;

public class AreaTextEditorObjectBuilder extends EditorObjectBuilder{

	@Override
	public EditorObject build(Activity context, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		FrameLayout.LayoutParams lp;
		TextView labTextView = labelCreate(context);
		labTextView.setText(fieldDef.getName());

		FrameLayout linearLayoutText = new FrameLayout(context);
		linearLayoutText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The frame's minimum height is the inherited minHeight passed through PxUtil.dip2px, the
		// same starting height the other frame-based builders use.
		linearLayoutText.setMinimumHeight(PxUtil.dip2px(context, minHeight));

		// 创建多行输入框
		TextAreaEditItemDef textAreaEditItemDef = (TextAreaEditItemDef) itemDef;
		EditText editView;
		editView = new EditText(context);
		editView.setBackgroundResource(R.drawable.edit_right);
		editView.setTextSize(context.getResources().getInteger(
				R.integer.edit_text_size));
		editView.setGravity(Gravity.CENTER_VERTICAL);
		// The number of visible lines comes from the item definition's rows. This needs itemDef to
		// be a TextAreaEditItemDef: any other type fails the cast above with a ClassCastException
		// before a row is built.
		editView.setLines(textAreaEditItemDef.getRows());
		
		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		editView.setLayoutParams(lp);
		//添加编辑图标
		ImageView editImage = imgTagCreate(context, R.drawable.syrenia_edit);

		// Children of a FrameLayout are drawn in the order they are added, so adding the EditText
		// first puts the edit icon on top of it.
		linearLayoutText.addView(editView);
		linearLayoutText.addView(editImage);

		LinearLayout linearLayout = new LinearLayout(context);
		// TableLayout.LayoutParams let the row fill the width when it is placed in a table.
		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(tableParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(labTextView);
		linearLayout.addView(linearLayoutText);

		labTextView.setText(fieldDef.getName());
		// The returned object owns the row, the label and the EditText, so callers read and write
		// the value through it, not through the views directly.
		EditorObject editorObject = new TextEditorObject(itemDef.getBindField(),linearLayout, labTextView, editView,itemDef.isNullable());
		return editorObject;
	}

}

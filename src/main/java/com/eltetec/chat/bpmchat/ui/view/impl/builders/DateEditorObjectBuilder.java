/*
 * Builds a labelled date row. A frame with a pressed-state background holds a TextView for the
 * value, with a calendar icon over it, and the frame is placed beside a label in a horizontal row.
 * A DateEditorObject is made only when fieldDef is a DateModelFieldDef; otherwise the bind field
 * is logged and null is returned. A DateEditItemDef with a non-empty format also sets the editor's
 * SimpleDateFormat.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.DateModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.DateEditorObject;
import com.eltetec.chat.bpmchat.ui.view.impl.itemdefs.DateEditItemDef;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.oa.util.PxUtil;

import java.text.SimpleDateFormat;

public class DateEditorObjectBuilder extends EditorObjectBuilder {

	@Override
	public EditorObject build(Activity context,
			EditItemDef itemDef, ModelFieldDef fieldDef) {
		FrameLayout.LayoutParams lp;
		TextView labTextView = labelCreate(context);
		labTextView.setText(fieldDef.getName());

		FrameLayout linearLayoutText = new FrameLayout(context);
		linearLayoutText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayoutText.setMinimumHeight(PxUtil.dip2px(context, minHeight));
		// The pressed-state background is set on the whole frame, not the TextView, so the full
		// row area shows the touch feedback.
		linearLayoutText.setBackgroundResource(R.drawable.syrenia_press_bg);
		// A plain TextView, not an EditText, shows the value, so nothing can be typed into this
		// row.
		TextView editView = new TextView(context);
		editView.setTextSize(context.getResources().getInteger(R.integer.edit_text_size));
		editView.setGravity(Gravity.CENTER_VERTICAL);
		lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		editView.setLayoutParams(lp);
		
		linearLayoutText.addView(editView);
		//添加日历图标
		ImageView editImage = imgTagCreate(context, R.drawable.calendar_normal,21,21);
		// The calendar icon is added after the text, so it is drawn on top of it within the frame.
		linearLayoutText.addView(editImage);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The explicit indexes 0 and 1 keep the label on the left and the value frame on the
		// right.
		linearLayout.addView(labTextView,0);
		linearLayout.addView(linearLayoutText,1);
		DateEditorObject editorObject = null;
		// The check is on the class of fieldDef, not on its data type, unlike the Boolean and Enum
		// builders.
		if (fieldDef instanceof DateModelFieldDef) {
			editorObject = new DateEditorObject(itemDef.getBindField(),linearLayout, labTextView, editView,itemDef.isNullable());
			// A format is applied only when itemDef is a DateEditItemDef whose format is
			// non-empty. For example, "yyyy-MM-dd" becomes a SimpleDateFormat, while a null or
			// empty format leaves the editor's format unchanged. An invalid pattern makes the
			// SimpleDateFormat constructor throw IllegalArgumentException.
			if(itemDef instanceof DateEditItemDef){
				DateEditItemDef dateEditItemDef = (DateEditItemDef)itemDef;
				if(!TextUtils.isEmpty(dateEditItemDef.getFormat())){
					editorObject.setSdf(new SimpleDateFormat(dateEditItemDef.getFormat()));
				}
			}
		}else{
			Logger.d("DateEditorObjectBuilder忽略配置项:"+itemDef.getBindField());
		}

		return editorObject;
	}

}

/*
 * Builds a voice field row by inflating the ct_voice_detials layout, which provides its own label
 * view, label_ct_voice. The inflated view gets full-width params and 10 dp of vertical padding,
 * then becomes the only child of a horizontal LinearLayout. A VoiceEditorObject is created only
 * when fieldDef is a VoiceModelFieldDef; otherwise a debug line is logged and null is returned.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.builders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.ModelFieldDef;
import com.eltetec.chat.bpmchat.ui.model.impl.VoiceModelFieldDef;
import com.eltetec.chat.bpmchat.ui.view.EditItemDef;
import com.eltetec.chat.bpmchat.ui.view.EditorObject;
import com.eltetec.chat.bpmchat.ui.view.EditorObjectBuilder;
import com.eltetec.chat.bpmchat.ui.view.impl.editobjects.VoiceEditorObject;
import com.eltetec.res.R;
import com.eltetec.utils.Logger;
import com.bradatro.andriodddit.utils.Utils;

public class VoiceEditorObjectBuilder extends EditorObjectBuilder {
	@Override
	public EditorObject build(Activity activity, EditItemDef itemDef,
			ModelFieldDef fieldDef) {
		VoiceEditorObject result = null;
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the layout_* attributes of the layout's root element,
		// which is why the layout params are set explicitly below.
		View editView = layoutInflater.inflate(R.layout.ct_voice_detials, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		editView.setLayoutParams(layoutParams);
		// The padding replaces the inflated root's own padding on all four sides; left and right
		// become 0.
		editView.setPadding(0, Utils.dip2px(activity, 10), 0, Utils.dip2px(activity, 10));
		// findViewById returns null if the layout lacks this id, which would make the setText call
		// below throw; the cast also assumes the view is a TextView.
		TextView labTextView = (TextView) editView.findViewById(R.id.label_ct_voice);
		labTextView.setText(fieldDef.getName());

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The inflated view already contains the label, so it is the row's only child, unlike the
		// other builders that add a separate label.
		linearLayout.addView(editView);

		if (fieldDef instanceof VoiceModelFieldDef) {
			result = new VoiceEditorObject(itemDef.getBindField(), linearLayout,
					labTextView, editView, itemDef.isNullable());
		} else {
			// The inflated views are discarded here, and null is returned.
			Logger.d("VoiceEditorObjectBuilder 忽略配置项:" + itemDef.getBindField());
		}
		return result;
	}
}

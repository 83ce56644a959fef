/*
 * Multi-select enum field that shows the chosen items as comma-joined names. Tapping the field's
 * second child, when it is a FrameLayout, opens a MulDropDialog. The dialog uses the options given
 * to setDropListModle and the current selection. When the user finishes, the checked items go
 * through setValue, the dialog closes and listeners are notified. setDropListModle must run before
 * the first tap.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.impl.EnumDef;
import com.eltetec.chat.bpmchat.ui.view.widget.DropListModle;
import com.eltetec.chat.bpmchat.ui.view.widget.MulDropDialog;
import com.eltetec.chat.bpmchat.ui.view.widget.MulEnumEditBack;
import com.eltetec.utils.Logger;

import java.util.List;

public class MulEnumEditorObject extends AbstractEditorObject {

	MulDropDialog dropDialog = null;
	private DropListModle dropListModle;
	private List<EnumDef> value;

	private String dialogTitle;

	/**
	 * A new dialog is built on every tap, so it always starts from the current value.
	 */
	OnClickListener click = new OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			dropDialog = new MulDropDialog(getView().getContext(),
					dropListModle, (List<EnumDef>) value, new MulEnumEditBack() {
						@Override
						public void finishCheckItems(List<EnumDef> checkedItems) {
							setValue(checkedItems);
							dropDialog.dismiss();
							// The old value is always reported as null, and the new value is the
							// list just stored by setValue.
							fireValueChangedListener(null, value);
						}
					});
			dropDialog.show();
			// The title is applied after show.
			dropDialog.setTitle(dialogTitle);

		}
	};

	public MulEnumEditorObject(String fieldName, View view, View lable,
			View editView, Boolean isNullable) {
		super(fieldName, view, lable, editView, isNullable);
		LinearLayout linearLayout = (LinearLayout) getView();
		// Only child index 1 is made clickable, and only when it is a FrameLayout; otherwise the
		// field cannot be opened.
		if(linearLayout.getChildAt(1) instanceof FrameLayout){
			linearLayout.getChildAt(1).setOnClickListener(click);
		}
	}

	public void setDropListModle(EnumDef[] enumDefs) {
		this.dropListModle = new DropListModle(enumDefs);
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object value) {
		try {
			if (value == null) {
				this.value = null;
				((TextView) getEditView()).setText("");
			} else if (value instanceof List) {
				this.value = (List<EnumDef>) value;
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < this.value.size(); i++) {
					text.append(this.value.get(i).getName());
					if (i < this.value.size() - 1) {
						text.append(",");
					}
				}

				TextView textView = ((TextView) getEditView());
				textView.setText(text);
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	@Override
	public Object getValue() {
		return value;
	}
}

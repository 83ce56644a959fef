/*
 * Read-only display of a sign-in record. setValue shows the remark and, when the record has an id,
 * appends a prompt line, underlines the text and makes it clickable. A click copies the record
 * into an ImSign and opens SignLocationActivity with it and the signer's display name. getValue
 * returns null, so this field contributes no value.
 */
package com.eltetec.chat.bpmchat.ui.view.impl.editobjects;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.ui.model.CtSignIn;
import com.eltetec.entity.ImSign;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.location.SignLocationActivity;

public class SignInEditorObject extends AbstractEditorObject {
	private TextView textView;

	public SignInEditorObject(String fieldName, View view, View lable,
			View editView, Boolean isNullable) {
		super(fieldName, view, lable, editView, isNullable);
		textView = (TextView) editView;
	}

	@Override
	public void setValue(Object value) {
		// Values other than a CtSignIn, including null, leave the view untouched.
		if (value != null && value instanceof CtSignIn) {
			final CtSignIn ctSignIn = (CtSignIn) value;
			StringBuilder address = new StringBuilder();
			if (ctSignIn.getRemark() != null)
				address.append(ctSignIn.getRemark());
			if (ctSignIn.getSignInId() != null) {
				// The newline is added only when a remark precedes the prompt.
				if(ctSignIn.getRemark() !=null)
				address.append("\n");
				address.append("(点击查看签到详情)");
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImSign imSign = new ImSign();
						imSign.setRemoteId(ctSignIn.getSignInId());
						imSign.setLatitude(ctSignIn.getLat());
						imSign.setLongitude(ctSignIn.getLon());
						imSign.setRemark(ctSignIn.getRemark());
						imSign.setTime(ctSignIn.getSignTime());
						// The photo is marked as uploaded and the record as not local, so the
						// opened screen treats it as a remote sign-in.
						imSign.setPhotoUploaded(true);
						imSign.setImNumber(ctSignIn.getSignUserGlobalId());
						Intent intent = new Intent();
						// The activity is started from the application context, which Android only
						// allows with FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(getContext(),
								SignLocationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("ImSign", imSign);
						intent.putExtra("localSign", false);
						intent.putExtra(
								"name",
								((EltetecApplication) getContext()
										.getApplicationContext())
										.getContactService().getContactShowName(
												ctSignIn.getSignUserGlobalId()));
						intent.putExtras(bundle);
						getContext().getApplicationContext()
								.startActivity(intent);
					}
				});
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}

			textView.setText(address.toString());
		}
	}

	@Override
	public Object getValue() {
		return null;
	}
}

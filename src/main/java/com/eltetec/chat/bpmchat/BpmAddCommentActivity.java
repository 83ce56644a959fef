/*
 * Collects a comment from the user and submits it for a process instance to the bpmAddComment
 * enterprise command, together with the contacts to notify. onCreate requires the instanceId and
 * list extras and shows the contact names. It also wires the top-bar action to check that the text
 * is not empty before calling addComment. On a success response the intent is returned with
 * RESULT_OK and the screen closes.
 */
package com.eltetec.chat.bpmchat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.Contact;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpmAddCommentActivity extends BaseActivity {

	/**
	 * Comment text, captured on each submit click and read by addComment.
	 */
	private String description;
	private ArrayList<Contact> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpm_return);
		if (getIntent().hasExtra("instanceId") && getIntent().hasExtra("list")) {
			((EditText) findViewById(R.id.description)).setHint(
					R.string.input_bpm_addcomment_description);

			initTopView(getResources().getString(R.string.add_comment),
					getResources().getString(R.string.apply_approval),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							description = ((EditText) findViewById(R.id.description)).getText().toString();
							if (TextUtils.isEmpty(description)) {
								ToastUtil.showToast(BpmAddCommentActivity.this,
										Toast.LENGTH_SHORT,
										getResources().getString(
												R.string.input_bpm_addcomment_description));
							} else {
								addComment();
							}
						}
					});
			// Unchecked cast: the extra must be a serialized ArrayList of Contact.
			list = (ArrayList<Contact>) getIntent().getSerializableExtra("list");

			// Each name is followed by a comma, and the substring below drops the last character.
			// For example, contacts A and B display as the label followed by "A,B".
			StringBuffer buffer = new StringBuffer();
			buffer.append("知会给：");
			for (Contact user : list) {
				if (null != user && !TextUtils.isEmpty(user.getName()))
					buffer.append(user.getName()).append(",");
			}
			((TextView) findViewById(R.id.content)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.content)).setText(buffer.toString().substring(0, buffer.toString().length() - 1));
		} else {
			finish();
		}
	}

	private void addComment() {

		JSONObject parms = new JSONObject();
		JSONArray arr = new JSONArray();
		for (Contact user : list) {
			// Uses the same filter as the displayed names: contacts without a name are left out,
			// so the IM numbers sent match the names shown.
			if (null != user && !TextUtils.isEmpty(user.getName()))
				arr.put(user.getImNumber());
		}
		try {
			parms.put("users", arr);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonUtil.setString(parms, "instanceId", getIntent().getStringExtra("instanceId"));
		JsonUtil.setString(parms, "description", description);
		Invoke invoke = new Invoke(this);

		invoke.getEntCommandCall().jsonInvoke(CmdUrl.bpmAddComment, parms, new SuccessCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject ret) {

						try {
							// A response without a success key throws JSONException, which is only
							// printed, so the screen stays open with no toast.
							if (!ret.getBoolean("success")) {
								ToastUtil.showFailToast(BpmAddCommentActivity.this);
							} else {
								setResult(Activity.RESULT_OK, getIntent());
								ToastUtil.showSuccessToast(BpmAddCommentActivity.this);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(BpmAddCommentActivity.this, e);
					}
				}
		);

	}
}

/*
 * Collects a reason for cancelling a workflow instance and posts it, together with the intent's
 * instanceId, to the cancelProcess command. onCreate closes the screen when instanceId is missing.
 * Otherwise it turns the top-bar button into the submit action, which captures the text, rejects
 * an empty reason and then calls returnTask. A success response sets RESULT_OK with the launching
 * intent and closes. A failure shows a toast and leaves the screen open.
 */
package com.eltetec.chat.bpmchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消流程
 */
public class BpmCancelActivity extends BaseActivity {

	/**
	 * Captured at click time before returnTask runs. returnTask reads this field, not the view, so
	 * the order matters.
	 */
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpm_return);
		if (!getIntent().hasExtra("instanceId")) {
			finish();
		} else {
			((EditText) findViewById(R.id.description))
					.setHint(getResources().getString(R.string.input_bpm_cancel_description));
			// The title comes from an optional "title" extra, and only the instanceId extra is
			// required.
			initTopView(getIntent().getStringExtra("title"), getResources().getString(R.string.apply_approval),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							description = ((EditText) findViewById(R.id.description)).getText().toString();
							if (TextUtils.isEmpty(description)) {
								ToastUtil.showToast(BpmCancelActivity.this, 0,
										getResources().getString(R.string.input_bpm_cancel_description));
							} else {
								returnTask();
							}
						}
					});
		}
	}

	private void returnTask() {
		JSONObject parms = new JSONObject();
		JsonUtil.setString(parms, "instanceId", getIntent().getStringExtra("instanceId"));
		JsonUtil.setString(parms, "description", description);
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.cancelProcess, parms, new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject ret) {
				try {
					// A false success keeps the activity open so the user can edit the reason and
					// resubmit.
					if (!ret.getBoolean("success")) {
						ToastUtil.showFailToast(BpmCancelActivity.this);
					} else {
						setResult(RESULT_OK, getIntent());
						ToastUtil.showSuccessToast(BpmCancelActivity.this);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showToast(BpmCancelActivity.this, e);
			}
		});
	}
}

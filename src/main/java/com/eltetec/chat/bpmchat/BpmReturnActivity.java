/*
 * Lets the user send a workflow task back, and it requires a reason. onCreate needs a taskId extra
 * and sets a hint on the reason field. It also sets a top-bar confirm button that reads the reason
 * into description and calls returnTask. returnTask posts taskId and description to the
 * processReturn command. On success it hands RESULT_OK and the starting intent back to the caller
 * and closes; otherwise it shows a toast and stays open.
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
 * 工作流退回
 */
public class BpmReturnActivity extends BaseActivity {
	/**
	 * Filled by the confirm click handler just before returnTask, which reads it.
	 */
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpm_return);
		// Without a taskId there is no task to return, so the screen closes at once and the return
		// skips the rest of the setup.
		if (!getIntent().hasExtra("taskId")) {
			finish();
			return;
		}
		((EditText) findViewById(R.id.description))
				.setHint(getResources().getString(
						R.string.input_bpm_return_description));
		initTopView(getIntent().getStringExtra("title"), getResources()
				.getString(R.string.apply_approval),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						description = ((EditText) findViewById(R.id.description))
								.getText().toString();
						// isEmpty only rejects null or zero length, so a reason made only of
						// spaces is accepted and sent.
						if (TextUtils.isEmpty(description)) {
							ToastUtil.showToast(
									BpmReturnActivity.this,
									0,
									getResources()
											.getString(
													R.string.input_bpm_return_description));
						} else {
							returnTask();
						}
					}
				});
	}

	private void returnTask() {
		JSONObject parms = new JSONObject();
		// The taskId extra is read as a long with a default of 0; the earlier check only tests
		// that the key is present.
		JsonUtil.setLong(parms, "taskId", getIntent()
				.getLongExtra("taskId", 0));
		JsonUtil.setString(parms, "description", description);
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.processReturn, parms,
				new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject ret) {
						try {
							if (!ret.getBoolean("success")) {
								ToastUtil.showFailToast(BpmReturnActivity.this);
							} else {
								// The result is set before finish() so the caller's
								// onActivityResult receives RESULT_OK.
								setResult(RESULT_OK, getIntent());
								ToastUtil.showSuccessToast(BpmReturnActivity.this);
								finish();
							}
						} catch (JSONException e) {
							// A reply without a success key is only printed; the screen stays open
							// and shows no toast.
							e.printStackTrace();
						}
					}
				}, new FailureCallback() {
					@Override
					public void onFailure(Throwable e) {
						ToastUtil.showToast(BpmReturnActivity.this, e);
					}
				});
	}

}

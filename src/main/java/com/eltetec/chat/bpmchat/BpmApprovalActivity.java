/*
 * Lets the user enter an approval opinion and send the current workflow task either to another
 * approver or on to the next step, by posting to the doApprovalTask command. onCreate reads a
 * serialized BpmApproval from the intent and closes if it or either candidate list is missing.
 * initView then labels and wires the two buttons according to the list sizes. A click first
 * validates the opinion with check(). It then calls approval directly when there are zero or one
 * candidates, or opens BpmHandleChoiceUserDialog to pick one id. A successful response returns
 * RESULT_OK and closes the screen.
 */
package com.eltetec.chat.bpmchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BpmApprovalActivity extends BaseActivity {

	private EditText descriptionEdit;
	private Button approvalBtn;
	private Button nextHandBtn;
	/**
	 * Set only in onCreate; every later method dereferences it without a null check, relying on
	 * onCreate having finished the activity when it is missing.
	 */
	private BpmApproval mBpmApproval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpm_approvals);
		// Without the task extra no view setup happens at all, so initView and the click handlers
		// never run against a null model.
		if (!getIntent().hasExtra("values_update_task_detial")) {
			finish();
		} else {
			mBpmApproval = (BpmApproval) getIntent().getSerializableExtra("values_update_task_detial");
			// Both candidate lists must be non-null, because the buttons and click handlers read
			// their sizes.
			if (mBpmApproval == null || mBpmApproval.getCandidateUsers() == null
					|| mBpmApproval.getApprovalCandidateUsers() == null) {
				ToastUtil.showFailToast(this);
				finish();
				return;
			}
			initTopView(mBpmApproval.getTaskTitle());
			initView();
		}
	}

	/**
	 * 审批接口调用
	 * 
	 * @param completeApproval
	 * @param nextId
	 */
	private void approval(boolean completeApproval, String nextId) {
		// Request body: taskId, the opinion text, completeApproval as the string "true" or
		// "false", and nextApproval only for a non-empty id. For example, approval(true, null)
		// sends no nextApproval at all.
		JSONObject parms = new JSONObject();
		JsonUtil.setLong(parms, "taskId", mBpmApproval.getTaskId());
		// The opinion is read fresh from the view at send time, so edits made after the button was
		// labelled are included.
		JsonUtil.setString(parms, "description", ((EditText) findViewById(R.id.opinion)).getText().toString());
		JsonUtil.setString(parms, "completeApproval", String.valueOf(completeApproval));
		if (!TextUtils.isEmpty(nextId))
			JsonUtil.setString(parms, "nextApproval", nextId);
		Invoke invoke = new Invoke(this);
		invoke.getEntCommandCall().jsonInvoke(CmdUrl.doApprovalTask, parms, new SuccessCallback<JSONObject>() {

			@Override
			public void onResult(JSONObject ret) {
				try {
					// A response without a "success" key throws JSONException, which is only
					// printed, so the screen stays open with no message.
					if (!ret.getBoolean("success")) {
						ToastUtil.showFailToast(BpmApprovalActivity.this);
					} else {
						// The launching intent is handed back unchanged, so the caller receives
						// its own extras with RESULT_OK.
						setResult(RESULT_OK, getIntent());
						ToastUtil.showSuccessToast(BpmApprovalActivity.this);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new FailureCallback() {

			@Override
			public void onFailure(Throwable e) {
				ToastUtil.showToast(BpmApprovalActivity.this, e);
			}
		});

	}

	/**
	 * Returns false and shows a prompt when the opinion is empty. Because initView pre-fills the
	 * field, this only happens if the user clears it.
	 */
	private boolean check() {
		boolean b = true;
		if (TextUtils.isEmpty(((EditText) findViewById(R.id.opinion)).getText().toString())) {
			ToastUtil.showToast(this, 0, getResources().getString(R.string.input_approval));
			b = false;
		}
		return b;
	}

	private void initView() {
		descriptionEdit = (EditText) findViewById(R.id.opinion);
		approvalBtn = (Button) findViewById(R.id.approval);
		nextHandBtn = (Button) findViewById(R.id.next_handle);
		descriptionEdit.setText(getResources().getString(R.string.agreement));
		// Places the cursor after the pre-filled agreement text so typing appends to it.
		descriptionEdit.setSelection(descriptionEdit.getText().toString().length());

		// The approval button is only made visible and wired when there is at least one approver.
		// One approver is named on the label, and two or more get a generic "other colleagues"
		// label.
		if (mBpmApproval.getApprovalCandidateUsers() != null && mBpmApproval.getApprovalCandidateUsers().size() != 0) {
			approvalBtn.setVisibility(View.VISIBLE);
			StringBuffer approvalBtnTxt = new StringBuffer();
			if (mBpmApproval.getApprovalCandidateUsers().size() == 1) {
				approvalBtnTxt.append("→[").append(mBpmApproval.getApprovalCandidateUsers().get(0).getName())
						.append("][审批]");
			} else {
				approvalBtnTxt.append("→其他同事[审批]");
			}
			approvalBtn.setText(approvalBtnTxt.toString());
			approvalBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					approvalClick();
				}
			});
		}

		if (mBpmApproval.getCandidateUsers() != null) {
			nextHandBtn.setVisibility(View.VISIBLE);
			StringBuffer nextHandBtnText = new StringBuffer();
			// Next-step label: an empty list means the process ends, one candidate shows the name
			// and the step, and several show only the step name.
			if (mBpmApproval.getCandidateUsers().size() == 0) {
				nextHandBtnText.append("→[流程结束]");
			} else if (mBpmApproval.getCandidateUsers().size() == 1) {
				nextHandBtnText.append("→").append("[").append(mBpmApproval.getCandidateUsers().get(0).getName())
						.append("]").append(" [").append(mBpmApproval.getNextStep()).append("]");
			} else {
				nextHandBtnText.append("→[").append(mBpmApproval.getNextStep()).append("]");
			}
			nextHandBtn.setText(nextHandBtnText.toString());
			nextHandBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nextHandBtnClick();
				}
			});
		}

	}

	/**
	 * 审批事件
	 */
	private void approvalClick() {
		if (check()) {
			List<BpmApproval.CandidateUsers> approvals = mBpmApproval.getApprovalCandidateUsers();
			if (approvals != null && approvals.size() != 0) {
				// A single approver is sent straight away with completeApproval false. Several
				// open a picker, and an empty id returned from it is ignored.
				if (approvals.size() == 1) {
					approval(false, approvals.get(0).getId());
				} else if (approvals.size() > 1) {
					new BpmHandleChoiceUserDialog(this, approvals, new BpmHandleChoiceUserDialog.Successback() {
						@Override
						public void success(String id) {
							if (!TextUtils.isEmpty(id)) {
								approval(false, id);
							}
						}
					}, "选择[审批]处理人").showD();
				}
			}
		}
	}

	/**
	 * 点击下一步
	 */
	private void nextHandBtnClick() {
		if (check()) {
			List<BpmApproval.CandidateUsers> candidateUsers = mBpmApproval.getCandidateUsers();
			if (candidateUsers != null) {
				// An empty candidate list completes the task with completeApproval true and no
				// nextApproval field.
				if (candidateUsers.size() == 0) {
					approval(true, null);
				} else if (candidateUsers.size() == 1) {
					approval(true, candidateUsers.get(0).getId());
				} else if (candidateUsers.size() > 1) {
					StringBuffer title = new StringBuffer();
					title.append("选择[").append(mBpmApproval.getNextStep()).append("]").append("处理人");
					new BpmHandleChoiceUserDialog(this, candidateUsers, new BpmHandleChoiceUserDialog.Successback() {

						@Override
						public void success(String id) {
							if (!TextUtils.isEmpty(id)) {
								approval(true, id);
							}

						}
					}, title.toString()).showD();
				}
			}
		}
	}
}

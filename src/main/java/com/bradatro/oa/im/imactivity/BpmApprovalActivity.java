/*
 * Lets the user submit a decision on one workflow task, described by the BpmApproval passed in the
 * "values_update_task_detial" extra. onCreate finishes unless that object and both of its
 * candidate lists are present, then initView labels two buttons from those lists. The approval
 * button sends completeApproval false, with a chosen approval candidate. The next-step button
 * sends completeApproval true, with a chosen next handler, or with none when its list is empty.
 * Both buttons first go through check, which requires a non-empty opinion, and then through
 * approval, which posts the task and closes with RESULT_OK on success.
 */
package com.bradatro.oa.im.imactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.im.imwedgit.BpmHandleChoiceUserDialog;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BpmApprovalActivity extends BaseActivity {
    private BpmApproval mBpmApproval;//提交审批对象
    private EditText descriptionEdit;//审批意见
    private Button approvalBtn;//审批按钮
    private Button nextHandBtn;//下一步处理人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpm_approvals);
        if (!getIntent().hasExtra("values_update_task_detial")) {
            finish();
        } else {
            mBpmApproval = (BpmApproval) getIntent().getSerializableExtra("values_update_task_detial");
            // Both candidate lists must be non-null, since initView and the click handlers read
            // them. Otherwise a fail toast is shown and the screen closes.
            if (mBpmApproval == null || mBpmApproval.getCandidateUsers() == null || mBpmApproval.getApprovalCandidateUsers() == null) {
                ToastUtil.showFailToast(this);
                finish();
            } else {
                initTopView(mBpmApproval.getTaskTitle());
                initView();
            }
        }
    }

    /**
     * completeApproval is sent as the string "true" or "false". nextApproval is added only when id
     * is non-empty, so the zero-candidate path sends none. The opinion is read from the field at
     * send time.
     */
    private void approval(boolean completeApproval, String id) {
        JSONObject parms = new JSONObject();
        JsonHelper.setLong(parms, "taskId", mBpmApproval.getTaskId());
        JsonHelper.setString(parms, "description", ((EditText) findViewById(R.id.opinion)).getText().toString());
        JsonHelper.setString(parms, "completeApproval", String.valueOf(completeApproval));
        if (!TextUtils.isEmpty(id)) {
            JsonHelper.setString(parms, "nextApproval", id);
        }


        BpmService.getInstance(this).invokeBpmApprovalTask(parms, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // A success reply returns RESULT_OK with the original intent. A reply without
                    // a boolean "success" is only printed.
                    if (ret.getBoolean("success")) {
                        setResult(RESULT_OK, getIntent());
                        ToastUtil.showSuccessToast(BpmApprovalActivity.this);
                        finish();
                    } else {
                        ToastUtil.showFailToast(BpmApprovalActivity.this);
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
     * The opinion must be non-empty. An empty one shows a prompt toast and blocks the submit.
     */
    private boolean check() {
        boolean bool = true;
        if (TextUtils.isEmpty(((EditText) findViewById(R.id.opinion)).getText().toString())) {
            ToastUtil.showToast(this, 0, getResources().getString(R.string.input_approval));
            bool = false;
        }
        return bool;
    }

    private void initView() {
        descriptionEdit = (EditText) findViewById(R.id.opinion);
        approvalBtn = (Button) findViewById(R.id.approval);
        nextHandBtn = (Button) findViewById(R.id.next_handle);

        // Prefills the opinion with the agreement text and places the cursor after it, so check
        // passes unless the user clears the field.
        descriptionEdit.setText(getResources().getString(R.string.agreement));
        descriptionEdit.setSelection(descriptionEdit.getText().toString().length());

        // onCreate already ensured this list is non-null, so the button is shown here. One
        // candidate is named on the button. Zero or several show the generic other-colleague
        // label.
        if (mBpmApproval.getApprovalCandidateUsers() != null) {
            approvalBtn.setVisibility(View.VISIBLE);
            StringBuffer approvalBtnTxt = new StringBuffer();
            if (mBpmApproval.getApprovalCandidateUsers().size() == 1) {
                approvalBtnTxt.append("→[").append(mBpmApproval.getApprovalCandidateUsers().get(0).getName()).append("][审批]");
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
            // The label depends on the count. 0 candidates show the end-of-process label. 1 shows
            // that person and the next step. More than 1 show only the next step name.
            if (mBpmApproval.getCandidateUsers().size() == 0) {
                nextHandBtnText.append("→[流程结束]");
            } else if (mBpmApproval.getCandidateUsers().size() == 1) {
                nextHandBtnText.append("→").append("[").append(mBpmApproval.getCandidateUsers().get(0).getName()).append("]")
                        .append(" [").append(mBpmApproval.getNextStep()).append("]");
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

    //审批处理
    private void approvalClick() {
        if (check()) {
            List<BpmApproval.CandidateUsers> approvals = mBpmApproval.getApprovalCandidateUsers();
            // An empty list does nothing on click. One candidate is sent directly. Several open a
            // chooser, and the chosen id is sent only if it is non-empty.
            if (approvals != null && approvals.size() != 0) {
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

    private void nextHandBtnClick() {
        if (check()) {
            List<BpmApproval.CandidateUsers> candidateUsers = mBpmApproval.getCandidateUsers();
            if (candidateUsers != null) {
                // Zero candidates send completeApproval true with no nextApproval, matching the
                // end-of-process label on the button.
                if (candidateUsers.size() == 0) {
                    approval(true, null);
                } else if (candidateUsers.size() == 1) {
                    approval(true, candidateUsers.get(0).getId());
                } else if (candidateUsers.size() > 1) {
                    StringBuffer title = new StringBuffer();
                    // The dialog title embeds the next step name: next step X gives 选择[X]处理人.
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

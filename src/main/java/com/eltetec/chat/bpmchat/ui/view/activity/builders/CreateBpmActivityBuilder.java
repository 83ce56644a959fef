/*
 * Builds and submits a new BPM process from a form. modelCreate checks the launching Intent for a
 * "bpmDefId" and a "bpm_next_approval" candidate list, and finishes the screen when either is
 * missing. setTopviewText labels the confirm button from the number of candidates, and handle
 * posts the form. With one candidate the process is started directly through Invoke; with several,
 * a BpmCreateChoiceUserDialog picks the approver. Both paths end in createChatActivity, which
 * opens the chat for the new process after one second, and every later call reads the activity and
 * intent stored by modelCreate.
 */
package com.eltetec.chat.bpmchat.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.BpmApproval;
import com.eltetec.chat.bpmchat.BpmChatActivity;
import com.eltetec.chat.bpmchat.BpmCreateChoiceUserDialog;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityBuilder;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBpmActivityBuilder extends ActivityBuilder {
    /**
     * Kept from modelCreate for setTopviewText and createBpm; createBpm does nothing while either
     * is null.
     */
    private Activity activity;
    private Intent intent;

    protected Model modelCreate(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;

        // The form definition arrives as the serializable "modelDef" extra.
        Model model = new Model((ModelDef) intent.getSerializableExtra("modelDef"), activity);
        // An absent or empty "bpmDefId", or no "bpm_next_approval" extra, shows a failure toast,
        // finishes the screen and returns null, so createBpm later skips the submit.
        if (intent.hasExtra("bpmDefId") && !TextUtils.isEmpty(intent.getStringExtra("bpmDefId"))
                && intent.hasExtra("bpm_next_approval")) {
            model.initialValue();
        } else {
            ToastUtil.showFailToast(activity);
            activity.finish();
            model = null;
        }
        return model;
    }

    protected void handle(Model model) {
        createBpm(model);
    }

    protected void setTopviewText(TextView topviewTitleTv, TextView btnOk) {
        try {
            // Labels by count: zero only makes the button visible, one sets the finish string and
            // two or more set the next string, matching the direct submit and the chooser dialog
            // in createBpm. A failed cast is swallowed and the default label stays.
            List<BpmApproval.CandidateUsers> approvalCandidateUsers = (List<BpmApproval.CandidateUsers>) intent.getSerializableExtra("bpm_next_approval");
            if (approvalCandidateUsers != null) {
                if (approvalCandidateUsers.size() == 0) {
                    btnOk.setVisibility(View.VISIBLE);
                } else if (approvalCandidateUsers.size() == 1) {
                    btnOk.setText(activity.getResources().getString(R.string.finish));
                } else {
                    btnOk.setText(activity.getResources().getString(R.string.syrenia_next));
                }
            }
        } catch (Exception e) {
        }
    }

    private void createBpm(Model model) {
        if (model != null && activity != null && intent != null) {
            List<BpmApproval.CandidateUsers> approvalCandidateUsers = (List<BpmApproval.CandidateUsers>) intent.getSerializableExtra("bpm_next_approval");
            if (approvalCandidateUsers != null) {
                // Shared request body: the form as "entityInfo" plus "bpmDefId". A JSON error is
                // only logged, and the call goes on with whatever was put.
                JSONObject parms = new JSONObject();
                try {
                    parms.put("entityInfo", model.toJsonObject());
                    parms.put("bpmDefId", intent.getStringExtra("bpmDefId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no candidates nothing is sent; the toast says there is no next approver, so
                // the process cannot be submitted.
                if (approvalCandidateUsers.size() == 0) {
                    ToastUtil.showToast(activity, 0, "没有下一步审批人，无法提交流程");
                } else if (approvalCandidateUsers.size() == 1) {
                    try {
                        // The lone candidate's id becomes "nextApproval"; on the several-candidate
                        // path the dialog receives parms without it.
                        parms.put("nextApproval", approvalCandidateUsers.get(0).getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (parms != null) {
                        Invoke invoke = new Invoke(activity);
                        invoke.getEntCommandCall().jsonInvoke(CmdUrl.startProcess, parms, new SuccessCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject ret) {
                                try {
                                    // Only success true counts, and its "messages" string is used
                                    // as the new process id for the chat screen; a false result
                                    // shows nothing.
                                    if (ret.getBoolean("success")) {
                                        ToastUtil.showSuccessToast(activity);
                                        createChatActivity(ret.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new FailureCallback() {
                            @Override
                            public void onFailure(Throwable e) {
                                ToastUtil.showToast(activity, 0, e.getMessage());
                            }
                        });
                    }
                } else {
                    // The dialog gets parms and the candidate list and calls back with the created
                    // id, which then takes the same delayed chat opening.
                    new BpmCreateChoiceUserDialog(activity, parms, approvalCandidateUsers, new BpmCreateChoiceUserDialog.Successback() {
                        @Override
                        public void success(String bpmCreateId) {
                            createChatActivity(bpmCreateId);
                        }
                    }).showD();
                }
            }
        }
    }

    /**
     * 模拟异步创建BPM流程后，查看详情
     */
    private void createChatActivity(final String bpmCreateId) {
        // The Handler is bound to the calling thread's Looper, so handleMessage runs there after
        // the delay.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // An empty id skips everything and leaves this screen open.
                    if (!TextUtils.isEmpty(bpmCreateId)) {
                        Intent intent = new Intent(activity, BpmChatActivity.class);
                        intent.putExtra("msgOwn", bpmCreateId);
                        activity.startActivity(intent);
                        if (activity != null) {
                            // RESULT_OK with the original intent tells the caller the process was
                            // created; the chat screen was started just before, so it takes this
                            // screen's place.
                            activity.setResult(Activity.RESULT_OK, activity.getIntent());
                            activity.finish();
                        }
                    }
                }
            }
        };
        Message message = handler.obtainMessage(1);
        // 1 * 1000 ms means the chat opens one second after success.
        handler.sendMessageDelayed(message, 1 * 1000);

    }

}

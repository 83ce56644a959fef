/*
 * Handles a pending process task. modelCreate rebuilds the form from the "valuesMap_update" JSON
 * string and requires the "values_update_task_detial" BpmApproval; setTopviewText titles the
 * screen and labels the button from that task; handle submits it. With zero or one candidate next
 * approver the task goes through BpmService with doHandleTask. With two or more, the form JSON and
 * task go to BpmHandleActivity to choose the approver, and its result returns under
 * EditViewActivity.ON_BPM_HANDLE_RESULT. ShowBpmActivityBuilder and UpdateBpmActivityBuilder reuse
 * this loading.
 */
package com.eltetec.chat.bpmchat.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.eltetec.chat.bpmchat.BpmApproval;
import com.eltetec.chat.bpmchat.BpmHandleActivity;
import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.model.ModelDef;
import com.eltetec.chat.bpmchat.ui.view.activity.ActivityBuilder;
import com.eltetec.chat.bpmchat.ui.view.activity.EditViewActivity;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理代办流程
 *
 */
public class HandleBpmActivityBuilder extends ActivityBuilder {

    /**
     * Set by modelCreate and read by setTopviewText and handleTask; being private, subclasses keep
     * their own copies.
     */
    private Activity activity;
    private Intent intent;

    @Override
    protected Model modelCreate(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
        ModelDef modelDef = (ModelDef) intent.getSerializableExtra("modelDef");
        Model model = new Model(modelDef, activity);
        // Both extras must be present, otherwise the screen finishes and null is returned. The
        // form values arrive as a JSON string; a parse failure also yields null, but the screen
        // stays open.
        if (intent.hasExtra("valuesMap_update") && intent.hasExtra("values_update_task_detial") && intent.getSerializableExtra("valuesMap_update") != null) {
            try {
                JSONObject modelJson = new JSONObject(intent.getStringExtra("valuesMap_update"));
                model.fromJson(model, modelJson);
            } catch (Exception e) {
                e.printStackTrace();
                model = null;
            }
        } else {
            activity.finish();
            model = null;
        }
        return model;
    }

    @Override
    protected void handle(Model model) {
        handleTask(model);
    }

    @Override
    protected void setTopviewText(TextView topviewTitleTv, TextView btnOk) {
        try {
            if (intent.hasExtra("view_edit_title")) {
                topviewTitleTv.setText(intent.getStringExtra("view_edit_title"));
            }
            // The task's own title, when not empty, becomes the confirm button text; any error
            // here is logged and the defaults stay.
            BpmApproval mBpmApproval = (BpmApproval) intent.getSerializableExtra("values_update_task_detial");
            if (mBpmApproval != null && !TextUtils.isEmpty(mBpmApproval.getTaskTitle())) {
                btnOk.setText(mBpmApproval.getTaskTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同意或驳回流程
     */
    private void handleTask(Model model) {
        if (model != null && activity != null && intent != null) {
            BpmApproval mBpmApproval = (BpmApproval) intent.getSerializableExtra("values_update_task_detial");
            // A null candidate list means nothing is submitted.
            if (mBpmApproval.getCandidateUsers() != null) {
                if (mBpmApproval.getCandidateUsers().size() <= 1) {
                    // Zero candidates send a null next user and one sends that user's id; for
                    // example, one candidate with id "u1" posts the task id, "u1", the form JSON
                    // and doHandleTask.
                    String nextUserId = mBpmApproval.getCandidateUsers().size() == 0 ? null : ((BpmApproval.CandidateUsers) mBpmApproval.getCandidateUsers().get(0)).getId();
                    BpmService.getInstance(activity).invokeBpmHandleTask(mBpmApproval.getTaskId(), nextUserId
                            , model.toJsonObject().toString(), CmdUrl.doHandleTask, new SuccessCallback<JSONObject>() {
                                @Override
                                public void onResult(JSONObject ret) {
                                    try {
                                        // Only success true closes the task screen: RESULT_OK on
                                        // the launching intent, a success toast, then finish. A
                                        // false result leaves the screen open for another try.
                                        if (ret.getBoolean("success")) {
                                            activity.setResult(Activity.RESULT_OK, intent);
                                            ToastUtil.showSuccessToast(activity);
                                            activity.finish();
                                        } else {
                                            ToastUtil.showFailToast(activity);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new FailureCallback() {
                                @Override
                                public void onFailure(Throwable e) {
                                    ToastUtil.showToast(activity, e);
                                }
                            });
                } else {
                    // Two or more candidates go to BpmHandleActivity with the form JSON and task
                    // detail, so the next approver can be chosen there.
                    Intent intent_next = new Intent(activity, BpmHandleActivity.class);
                    intent_next.putExtra("url", CmdUrl.doHandleTask.name());
                    Bundle bundle = new Bundle();
                    bundle.putString("entityInfo", model.toJsonObject().toString());
                    bundle.putSerializable("values_update_task_detial", this.intent.getSerializableExtra("values_update_task_detial"));
                    intent_next.putExtras(bundle);
                    // The chooser's result comes back to the hosting activity under
                    // ON_BPM_HANDLE_RESULT; this builder does not finish the screen itself.
                    activity.startActivityForResult(intent_next, EditViewActivity.ON_BPM_HANDLE_RESULT);
                }

            }

        }
    }

}

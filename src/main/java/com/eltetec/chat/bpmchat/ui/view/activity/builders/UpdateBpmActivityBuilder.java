/*
 * Modifies a pending process task: it loads the form and labels the screen exactly like
 * HandleBpmActivityBuilder, but submits with the doModifyTask command. With exactly one candidate
 * the update goes straight to BpmService. Any other count, zero included, opens BpmHandleActivity
 * with doModifyTask so the approver is chosen there.
 */
package com.eltetec.chat.bpmchat.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltetec.chat.bpmchat.BpmApproval;
import com.eltetec.chat.bpmchat.BpmHandleActivity;
import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.chat.bpmchat.ui.model.Model;
import com.eltetec.chat.bpmchat.ui.view.activity.EditViewActivity;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改
 *
 */
public class UpdateBpmActivityBuilder extends HandleBpmActivityBuilder {

    /**
     * Own copies of values the parent keeps privately, needed by updateTask.
     */
    private Activity activity;
    private Intent intent;

    @Override
    protected Model modelCreate(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;

        // The parent does the loading, including finishing the screen and returning null when the
        // extras are missing, which turns updateTask into a no-op.
        return super.modelCreate(activity, intent);
    }


    @Override
    protected void handle(Model model) {
        updateTask(model);
    }

    /**
     * 更新流程
     */
    private void updateTask(Model model) {
        if (model != null && activity != null && intent != null) {
            BpmApproval mBpmApproval = (BpmApproval) intent.getSerializableExtra("values_update_task_detial");
            // A null candidate list sends nothing.
            if (mBpmApproval.getCandidateUsers() != null) {
                // Only a single candidate is submitted directly, with that candidate's id as the
                // next user.
                if (mBpmApproval.getCandidateUsers().size() == 1) {
                    BpmService.getInstance(activity).invokeBpmHandleTask(mBpmApproval.getTaskId()
                            , ((BpmApproval.CandidateUsers) mBpmApproval.getCandidateUsers().get(0)).getId()
                            , model.toJsonObject().toString(), CmdUrl.doModifyTask, new SuccessCallback<JSONObject>() {
                                @Override
                                public void onResult(JSONObject ret) {
                                    try {
                                        // On success the caller gets RESULT_OK with the launching
                                        // intent and the screen closes; a false result only shows
                                        // a failure toast, so the edit can be retried.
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
                    // The chooser screen gets the doModifyTask command name, so it sends an update
                    // instead of a handle action.
                    Intent intent_next = new Intent(activity, BpmHandleActivity.class);
                    intent_next.putExtra("url", CmdUrl.doModifyTask.name());
                    Bundle bundle = new Bundle();
                    bundle.putString("entityInfo", model.toJsonObject().toString());
                    bundle.putSerializable("values_update_task_detial", this.intent.getSerializableExtra("values_update_task_detial"));
                    intent_next.putExtras(bundle);
                    // The result returns to the hosting activity under ON_BPM_HANDLE_RESULT, the
                    // same request code the handle flow uses.
                    activity.startActivityForResult(intent_next, EditViewActivity.ON_BPM_HANDLE_RESULT);
                }
            }
        }
    }
}

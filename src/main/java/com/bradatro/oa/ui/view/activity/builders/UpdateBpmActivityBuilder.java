/*
 * Edits an existing approval task and sends the changed entity with the doModifyTask url. Model
 * loading is inherited from HandleBpmActivityBuilder. modelCreate only saves its own copies of the
 * activity and intent, which the parent keeps private, before delegating.
 */
package com.bradatro.oa.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradatro.oa.im.imactivity.BpmHandleActivity;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.view.activity.EditViewActivity;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.InvokeUrl;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBpmActivityBuilder extends HandleBpmActivityBuilder {

	private EditViewActivity activity;

	private Intent intent;

	@Override
	protected Model modelCreate(EditViewActivity context, Intent intent) {
		this.activity = context;
		this.intent = intent;
		return super.modelCreate(context, intent);
	}

	@Override
	protected void handle(Model model) {
		updateTask(model);
	}

	private void updateTask(Model model) {
		if (model != null && activity != null && intent != null) {
			BpmApproval mBpmApproval = (BpmApproval) intent.getSerializableExtra("values_update_task_detial");
			// With no candidate list nothing is sent and the form stays open.
			if (mBpmApproval.getCandidateUsers() != null) {
				// Exactly one candidate is sent directly with its id. Zero or several go to
				// BpmHandleActivity, unlike the parent, where zero candidates are sent directly
				// with no handler.
				if (mBpmApproval.getCandidateUsers().size() == 1) {
					BpmService.getInstance(activity).invokeBpmHandleTask(
							mBpmApproval.getTaskId(), 
							((BpmApproval.CandidateUsers) mBpmApproval.getCandidateUsers().get(0)).getId(), 
							model.toJsonObject().toString(), 
							InvokeUrl.doModifyTask.name(),
							new SuccessCallback<JSONObject>() {

								@Override
								public void onSuccess(JSONObject ret) {
									try {
										if (!ret.getBoolean("success")) {
											ToastUtil.showFailToast(activity);
										} else {
											// Success returns the stored launch intent with
											// RESULT_OK and closes the form. A reply with success
											// false only shows a failure toast, and a call failure
											// shows the error.
											activity.setResult(Activity.RESULT_OK, intent);
											ToastUtil.showSuccessToast(activity);
											activity.finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, 
							new FailureCallback() {
								@Override
								public void onFailure(Throwable t) {
									ToastUtil.showToast(activity, t);
								}
							});
				} else {
					Intent intent = new Intent(activity, BpmHandleActivity.class);
					intent.putExtra("url", InvokeUrl.doModifyTask.name());
					Bundle bundle = new Bundle();
					bundle.putString("entityInfo", model.toJsonObject().toString());
					bundle.putSerializable("values_update_task_detial", 
							this.intent.getSerializableExtra("values_update_task_detial"));
					intent.putExtras(bundle);
					// The result comes back to EditViewActivity under ON_BPM_HANDLE_RESULT; the
					// request carries the entity JSON and task detail for the choice screen.
					activity.startActivityForResult(intent, EditViewActivity.ON_BPM_HANDLE_RESULT);
				}
			}
		}
	}
}

/*
 * Builds the form model for starting a new approval process and submits it. modelCreate saves the
 * activity and launch intent, and builds a model only when a process definition id and a
 * next-approval candidate list were passed. handle then sends the form with the definition id to
 * BpmService. With one candidate the create call goes out directly; with several, a choice dialog
 * picks the approver. Both paths end in createChatActivity, which opens the chat screen and closes
 * this form.
 */
package com.bradatro.oa.ui.view.activity.builders;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.BpmChatActivity;
import com.bradatro.oa.im.imservice.BpmService;
import com.bradatro.oa.im.imwedgit.BpmCreateChoiceUserDialog;
import com.bradatro.oa.model.BpmApproval;
import com.bradatro.oa.ui.model.Model;
import com.bradatro.oa.ui.model.ModelDef;
import com.bradatro.oa.ui.view.activity.ActivityBuilder;
import com.bradatro.oa.ui.view.activity.EditViewActivity;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBpmActivityBuilder extends ActivityBuilder {

	/**
	 * Set in modelCreate and read by the later methods, so modelCreate must run before handle or
	 * the header setup.
	 */
	private EditViewActivity activity;
	private Intent intent;

	@Override
	protected Model modelCreate(EditViewActivity context, Intent intent) {
		this.activity = context;
		this.intent = intent;
		ModelDef md = (ModelDef) intent.getSerializableExtra("modelDef");
		Model m = new Model(md, context);
		// Builds the model only when bpmDefId is present and non-empty and bpm_next_approval is
		// present. Otherwise it shows a failure toast, closes the activity and returns null.
		if (!( !intent.hasExtra("bpmDefId") ||
				TextUtils.isEmpty(intent.getStringExtra("bpmDefId")) || 
				!intent.hasExtra("bpm_next_approval"))) {
			m.initialValue();
		} else {
			ToastUtil.showFailToast(context);
			context.finish();
			m = null;
		}
		return m;
	}

	@Override
	protected void handle(Model model) {
		createBpm(model);
	}

	@Override
	protected void setTopviewText(TextView titleView, TextView menuView) {
		try {
			@SuppressWarnings("unchecked")
			List<BpmApproval.CandidateUsers> approvalCandidateUsers = (List<BpmApproval.CandidateUsers>) intent.getSerializableExtra("bpm_next_approval");
			// One candidate makes this the last step, so the menu reads finish. Two or more, or an
			// empty list, show the next label. A missing list or any exception leaves the label as
			// it is.
			if (approvalCandidateUsers != null)
				if (approvalCandidateUsers.size() == 1)
					menuView.setText(activity.getResources().getString(R.string.finish));
				else
					menuView.setText(activity.getResources().getString(R.string.syrenia_next));
		} catch (Exception e) {
		}
	}
	
	private void createBpm(Model model) {
		if (model != null && activity != null && intent != null) {
			@SuppressWarnings("unchecked")
			List<BpmApproval.CandidateUsers> approvalCandidateUsers = (List<BpmApproval.CandidateUsers>) intent.getSerializableExtra("bpm_next_approval");
			// An absent or empty candidate list sends nothing.
			if (approvalCandidateUsers != null && approvalCandidateUsers.size() != 0) {
				// parms carries entityInfo (the form as JSON) and bpmDefId. Only the
				// single-candidate path adds nextApproval; the dialog receives parms without it.
				JSONObject parms = new JSONObject();
				try {
					parms.put("entityInfo", model.toJsonObject());
					parms.put("bpmDefId", intent.getStringExtra("bpmDefId"));
					Log.d("syrenia_log", parms.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (approvalCandidateUsers.size() == 1) {
					try {
						parms.put("nextApproval", approvalCandidateUsers.get(0).getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (parms != null)
						BpmService.getInstance(activity).invokeBpmCreate(parms, new SuccessCallback<JSONObject>() {

							@Override
							public void onSuccess(JSONObject ret) {
								try {
									// Only a reply with success true opens the chat, and its
									// messages string is passed on as bpmCreateId.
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
							public void onFailure(Throwable error) {
								ToastUtil.showToast(activity, Toast.LENGTH_SHORT, error.getMessage());
							}
						});
				} else {
					// The dialog gets the prepared parms and the full candidate list, and reports
					// an id back through success.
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
	 * 跳转聊天界面
	 */
	private void createChatActivity(String bpmCreateId) {
		// A Handler built with no arguments posts to the looper of the calling thread, so the
		// message runs on that thread about one second later.
		Handler handler = new Handler() {
	        
			@Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1: {
	            	// An empty id opens nothing and leaves the form open.
	            	if (!TextUtils.isEmpty(bpmCreateId)) {
						Intent intent = new Intent(activity, BpmChatActivity.class);
						intent.putExtra("msgOwn", bpmCreateId);
						activity.startActivity(intent);
						if (activity != null) {
							// Returns RESULT_OK with the activity's own launch intent to whoever
							// started the form, then closes it.
							activity.setResult(Activity.RESULT_OK,
									activity.getIntent());
							activity.finish();
						}
	            	}
	                break;
	            }
	            default: {
	                break;
	            }
	            }
	        }

	    };
	    
	    // open the chat screen after a short delay
	    Message message = handler.obtainMessage(1);
	    handler.sendMessageDelayed(message, 1000);
	}
}

/*
 * Lets the user pick the next handler for a workflow task and submits it through
 * BpmService.invokeBpmHandleTask. The call carries the task id, the chosen user's id, the
 * entityInfo string and the CmdUrl named by the "url" extra. onCreate requires all three intent
 * extras and a model with a non-null candidate list, and closes otherwise. It then builds a
 * checkbox row per candidate. A single candidate is preselected. A success response returns
 * RESULT_OK with the launching intent.
 */
package com.eltetec.chat.bpmchat;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理流程Activity
 */
public class BpmHandleActivity extends BaseActivity {

	private LinearLayout linearLayout;
	/**
	 * Chosen candidate, compared by reference with list entries and rebuilt into the checkboxes on
	 * every click.
	 */
	private BpmApproval.CandidateUsers  selectUsre = null;
	private BpmApproval mBpmApproval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpm_handle);
		if (!getIntent().hasExtra("entityInfo") || !getIntent().hasExtra("url")||!getIntent().hasExtra("values_update_task_detial")) {
			finish();
		} else {
			mBpmApproval=(BpmApproval) getIntent().getSerializableExtra("values_update_task_detial");
			if (mBpmApproval == null || mBpmApproval.getCandidateUsers()==null) {
				ToastUtil.showFailToast(this);
				finish();
				return;
			}
			initTopView(mBpmApproval.getTaskTitle(), getResources().getString(R.string.apply_approval), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handle();
				}
			});
			linearLayout=(LinearLayout) findViewById(R.id.linear);
			createApprovalUsers( mBpmApproval.getCandidateUsers());
		}
	}

	/**
	 * 处理流程
	 */
	private void handle() {
		if(selectUsre==null){
			ToastUtil.showToast(this, 0, getResources().getString(R.string.choice_approval_handle_user));
		}else{
			// CmdUrl.valueOf throws IllegalArgumentException when the "url" extra is not the exact
			// name of a constant.
			BpmService.getInstance(this).invokeBpmHandleTask(mBpmApproval.getTaskId(),selectUsre.getId(),
					getIntent().getStringExtra("entityInfo"
							), CmdUrl.valueOf(getIntent().getStringExtra("url")), new SuccessCallback<JSONObject>() {
						
						@Override
						public void onResult(JSONObject ret) {
							try {
								// A false success leaves the screen open so another handler can be
								// chosen.
								if(!ret.getBoolean("success")){
									ToastUtil.showFailToast(BpmHandleActivity.this);
								}else{
									setResult(RESULT_OK, getIntent());
									ToastUtil.showSuccessToast(BpmHandleActivity.this);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new FailureCallback() {
						
						@Override
						public void onFailure(Throwable e) {
							ToastUtil.showToast(BpmHandleActivity.this, e);
						}
					});
		}
		
	}

	private void createApprovalUsers(final List<BpmApproval.CandidateUsers> users){
		linearLayout.removeAllViews();
		if(users==null){
			return;
		}
		// With exactly one candidate it is selected up front, so the user can submit without
		// ticking anything.
		if(users.size()==1){
			selectUsre=users.get(0);
		}
		for(final BpmApproval.CandidateUsers user:users){
			LinearLayout lin=(LinearLayout) getLayoutInflater().inflate(R.layout.approval_user_item, null);
			((TextView)lin.findViewById(R.id.name)).setText(user.getName());
			CheckBox checkBox=(CheckBox) lin.findViewById(R.id.box);
			// Checked state is recomputed from selectUsre on every rebuild, so at most one box
			// ever shows as checked.
			if(selectUsre!=null&&selectUsre==user){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectUsre=user;
					// The captured users list is passed back in, so the rebuild uses the same list
					// the screen was built from.
					createApprovalUsers(users);
				}
			});
			linearLayout.addView(lin);
		}
	}
}

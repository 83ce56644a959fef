/*
 * Dialog that lists candidate users, lets one be chosen, and starts a process by posting the
 * caller's JSON with the chosen id added as nextApproval to the startProcess command. Callers
 * construct it and then call showD(), which shows it at full display size and lets only the back
 * key dismiss it. onCreate builds the top bar and the user list. The current choice lives in
 * selectUsre, and the whole list is rebuilt on each checkbox click so that only the chosen row
 * appears checked. On success the response's "messages" string is passed to Successback and the
 * dialog closes.
 */
package com.eltetec.chat.bpmchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择处理人弹出窗
 */
public class BpmCreateChoiceUserDialog extends Dialog {

	private Activity activity;
	/**
	 * Null until a checkbox is clicked, and compared to list entries by reference.
	 */
	private BpmApproval.CandidateUsers selectUsre = null;
	private LinearLayout linearLayout;
	private List<BpmApproval.CandidateUsers> approvalCandidateUsers;
	/**
	 * The caller's own JSONObject; handle() puts nextApproval into it directly, so the caller's
	 * object gains that key.
	 */
	private JSONObject parms;
	private Successback successback;

	public BpmCreateChoiceUserDialog(Activity activity, JSONObject entityInfo,
			List<BpmApproval.CandidateUsers> users, Successback successback) {
		super(activity, R.style.Transparent);
		this.activity = activity;
		this.parms = entityInfo;
		this.approvalCandidateUsers = users;
		this.successback = successback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpm_handle);
		((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((TextView) findViewById(R.id.syrenia_topview_title)).setText("选择流程处理人");
		TextView menuTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(activity.getResources().getString(R.string.apply_approval));
		menuTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exceptions from handle, such as a JSONException from put, are only printed, so
				// the dialog stays open.
				try {
					handle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		linearLayout = (LinearLayout) findViewById(R.id.linear);
		createApprovalUsers();
	}

	public void showD() {
		// Cancelling is turned off, and the key listener below restores the back key as an
		// explicit dismiss.
		setCancelable(false);
		show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is stretched to the full display width and height once it has been shown.
		lp.width = display.getWidth(); // 设置宽度
		lp.height = display.getHeight(); // 设置高度
		getWindow().setAttributes(lp);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean b = false;
				// Returning true consumes the back key after dismissing.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					b = true;
					dismiss();
				}
				return b;
			}
		});
	}

	/**
	 * 处理流程
	 * 
	 * @throws Exception
	 */
	private void handle() throws Exception {
		// Submitting with nothing chosen only shows a prompt; no request is sent.
		if (selectUsre == null) {
			ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.choice_approval_handle_user));
		} else {
			if (selectUsre != null)
				parms.put("nextApproval", selectUsre.getId());
			if (parms != null) {
				Invoke invoke = new Invoke(activity);
				invoke.getEntCommandCall().jsonInvoke(CmdUrl.startProcess, parms, new SuccessCallback<JSONObject>() {

					@Override
					public void onResult(JSONObject ret) {
						try {
							// A false success neither toasts nor closes, so the dialog stays open
							// with no feedback.
							if (ret.getBoolean("success")) {
								ToastUtil.showSuccessToast(activity);
								// The callback runs before dismiss, so it still sees the dialog
								// showing.
								successback.success(ret.getString("messages"));
								if (BpmCreateChoiceUserDialog.this != null) {
									BpmCreateChoiceUserDialog.this.dismiss();
								}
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

		}

	}

	private void createApprovalUsers() {
		// Every rebuild clears and re-inflates one row per candidate, so each click costs a full
		// rebuild of the list.
		linearLayout.removeAllViews();
		for (final BpmApproval.CandidateUsers user : approvalCandidateUsers) {
			LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(R.layout.approval_user_item, null);
			((TextView) lin.findViewById(R.id.name)).setText(user.getName());
			CheckBox checkBox = (CheckBox) lin.findViewById(R.id.box);
			// The checked state comes only from selectUsre. Clicking an already-checked box
			// therefore leaves it checked after the rebuild, and single-choice behaviour holds.
			if (selectUsre != null && selectUsre == user) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectUsre = user;
					createApprovalUsers();
				}
			});
			linearLayout.addView(lin);
		}
	}

	/**
	 * Receives the "messages" value from a successful startProcess response.
	 */
	public interface Successback {
		public void success(String instanceId);
	}
}

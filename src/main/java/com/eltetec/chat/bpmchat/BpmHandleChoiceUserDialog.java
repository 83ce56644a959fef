/*
 * A full-screen dialog that lists candidate approvers, lets the user pick exactly one, and passes
 * the picked user's id to a Successback when the confirm text in the top bar is tapped. onCreate
 * wires up the top bar and then calls createApprovalUsers. createApprovalUsers rebuilds every row
 * whenever a checkbox is tapped, so only the selected row shows as checked. The rows and the
 * confirm button share the selectUsre field. showD shows the dialog, makes it non-cancelable,
 * stretches its window to the display size and makes the back key dismiss it.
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

import java.util.List;

public class BpmHandleChoiceUserDialog extends Dialog {
	private Activity activity;
	private List<BpmApproval.CandidateUsers> userses;
	private Successback successback;
	/**
	 * Stays null until a row is tapped or the list has exactly one candidate; while it is null the
	 * confirm button only shows a toast.
	 */
	private BpmApproval.CandidateUsers selectUsre = null;
	private String title;
	private LinearLayout linearLayout;

	public BpmHandleChoiceUserDialog(Activity context,
			List<BpmApproval.CandidateUsers> userses, Successback successback, String title) {
		// The dialog is themed with the Transparent style from the app resources.
		super(context, R.style.Transparent);
		this.activity = context;
		this.userses = userses;
		this.successback = successback;
		this.title = title;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpm_handle);

		((ImageView) findViewById(R.id.syrenia_topview_backimg))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});

		((TextView) findViewById(R.id.syrenia_topview_title)).setText(title);

		TextView menuTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
		menuTextView.setVisibility(View.VISIBLE);
		menuTextView.setText(activity.getResources().getString(
				R.string.apply_approval));
		menuTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming with nothing selected keeps the dialog open and asks for a handler
				// through a toast.
				if (selectUsre != null) {
					// The callback receives the chosen user's id before the dialog is dismissed.
					successback.success(selectUsre.getId());
					dismiss();
				} else {
					ToastUtil.showToast(activity, 0,
							"选择处理人");
				}
			}
		});
		linearLayout = (LinearLayout) findViewById(R.id.linear);
		createApprovalUsers();
	}

	private void createApprovalUsers() {
		// Each checkbox tap calls this method again, so the old rows must be removed first or the
		// list would grow by a full copy on every tap.
		linearLayout.removeAllViews();

		// A single candidate is preselected, so confirm works without any tap; with zero
		// candidates no rows are built and confirm only shows the toast.
		if (userses.size() == 1) {
			selectUsre = userses.get(0);
		}

		for (final BpmApproval.CandidateUsers user : userses) {
			LinearLayout lin = (LinearLayout) getLayoutInflater().inflate(
					R.layout.approval_user_item, null);
			((TextView) lin.findViewById(R.id.name)).setText(user.getName());
			CheckBox checkBox = ((CheckBox) lin.findViewById(R.id.box));
			// This compares references, so only the exact list object stored in selectUsre is
			// checked and every other row is unchecked. That turns the checkboxes into a single
			// choice.
			if (selectUsre != null && selectUsre == user) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the already-selected box toggles it off, but the rebuild checks it
					// again, so a selection can be changed but never cleared.
					selectUsre = user;
					createApprovalUsers();
				}
			});

			linearLayout.addView(lin);
		}
	}

	/**
	 * The callback the caller supplies to receive the id of the confirmed user.
	 */
	public interface Successback {
		void success(String id);
	}

	public void showD() {
		setCancelable(false);
		show();
		// The window attributes are changed after show(), once the dialog window has been laid
		// out, so the width and height take effect.
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		p.height = d.getHeight();

		getWindow().setAttributes(p); // 设置生效

		// setCancelable(false) stops back from cancelling the dialog, but this listener still
		// closes it through dismiss. Returning true consumes the key; other keys fall through to
		// default handling.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
	}
}

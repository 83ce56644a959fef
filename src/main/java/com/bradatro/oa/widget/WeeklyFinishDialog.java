/*
 * Lets the user mark a weekly item as done or not done, using a check box, a label that reflects
 * its state and a confirm button. The constructor inflates the layout, seeds the box from finish
 * and makes a tap on the label toggle the box and refresh the label text. Callers hook the confirm
 * button through getBtnSure and read the result with isCheck. showD sets the width to 82% of the
 * screen and makes Back dismiss the dialog.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradatro.oa.R;

public class WeeklyFinishDialog extends Dialog {
	private TextView switchTxt;
	private CheckBox switchBox;
	private Button btnSure;
	private Activity activity;

	/**
	 * activity is kept for its WindowManager in showD; the views are looked up right after
	 * setContentView, so the fields are non-null for every later call.
	 */
	public WeeklyFinishDialog(Activity activity, int theme, boolean finish) {
		super(activity, theme);
		this.activity = activity;
		setContentView(R.layout.weekly_finish_dialog_view);
		switchTxt = (TextView) findViewById(R.id.switch_txt);
		switchBox = (CheckBox) findViewById(R.id.switch_box);
		btnSure = (Button) findViewById(R.id.dialog_sure);

		switchBox.setChecked(finish);
		setswitchTxt(finish);

		switchTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text is rebuilt from the box's new state, not from the old value in
				// check.
				boolean check = switchBox.isChecked();
				switchBox.setChecked(!check); // 改变CheckBox状态
				setswitchTxt(switchBox.isChecked());
			}
		});
	}

	/**
	 * 设置 CheckBox右侧说明
	 * 
	 * @param ischeck
	 */
	public void setswitchTxt(boolean ischeck) {
		if (ischeck) {
			switchTxt.setText("状态 (已完成)");
		} else {
			switchTxt.setText("状态 (未完成)");
		}
	}

	/**
	 * The dialog attaches no listener of its own to this button, so the caller decides whether a
	 * click dismisses it.
	 */
	public Button getBtnSure() {
		return btnSure;
	}

	public boolean isCheck() {
		return switchBox.isChecked();
	}

	public void showD() {
		this.setCancelable(false);
		this.show();
		// With setCancelable(false), touches outside do not close the dialog, but the key listener
		// below still dismisses it on Back. The width is truncated; for example, 1080 * 0.82 =
		// 885.6 gives 885.
		final WindowManager windowManager = activity.getWindowManager();
		final Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams windowLayParams = getWindow().getAttributes();

		windowLayParams.width = (int) (display.getWidth() * 0.82);
		getWindow().setAttributes(windowLayParams);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					WeeklyFinishDialog.this.dismiss();
					b = true;
				} else {
					b = false;
				}
				return b;
			}
		});
	}

	/**
	 * This String overload writes into the layout's dialog_title view rather than the window
	 * title, and calls with a String argument pick it.
	 */
	public void setTitle(String titleString) {
		((TextView) this.findViewById(R.id.dialog_title)).setText(titleString);
	}
}

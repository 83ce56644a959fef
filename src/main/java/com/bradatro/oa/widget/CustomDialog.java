/*
 * General confirm dialog whose layout, theme and width are chosen by the caller. The layout
 * constructor sets the given layout, looks up the text, sure and cancel views by fixed ids and
 * stores the activity. The getters then hand those views to callers for wiring. showD relies on
 * the activity, which only the layout constructor stores.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bradatro.oa.R;

public class CustomDialog extends Dialog {
	private Activity activity;
	private Button btnSure;
	private Button btnCancel;
	private TextView textTitle;
	



	public TextView getTextTitle() {
		return textTitle;
	}

	/**
	 * The setters replace only the stored references; the views shown in the layout stay as they
	 * are.
	 */
	public void setTextTitle(TextView textTitle) {
		this.textTitle = textTitle;
	}

	public Button getBtnSure() {
		return btnSure;
	}

	public void setBtnSure(Button btnSure) {
		this.btnSure = btnSure;
	}

	public Button getBtnCancel() {
		return btnCancel;
	}

	public void setBtnCancel(Button btnCancel) {
		this.btnCancel = btnCancel;
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CustomDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CustomDialog(Activity activity,int layoutId, int issave) {
		super(activity, issave);
		setContentView(layoutId);
		this.activity = activity;
		
		// findViewById returns null for an id the layout lacks, leaving that field null.
		textTitle = (TextView) findViewById(R.id.dialog_text);
		btnSure = (Button) findViewById(R.id.dialog_sure);
		btnCancel = (Button) findViewById(R.id.dialog_cancel);
	}
	/**
	 * With a String argument this overload wins over setTitle(CharSequence) and writes into the
	 * layout's dialog_title view.
	 */
	public  void setTitle(String title){
		
		TextView txt = (TextView)findViewById(R.id.dialog_title);
		txt.setText(title);
	}
	
	public  void showD(float width) {
		try {
		setCancelable(true);
		show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();	
		// width is a fraction of the display width. For example, 0.5 on a 1080-pixel display gives
		// 540 pixels.
		lp.width = (int) (display.getWidth() * width);
		getWindow().setAttributes(lp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public  void showD() {
		// Defaults to 82% of the display width, the same share the other dialogs use.
		showD(0.82f);
	}
}

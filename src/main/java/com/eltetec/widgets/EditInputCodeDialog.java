/*
 * Shows a code-entry dialog with an image, a text input, and refresh, confirm and cancel buttons,
 * all loaded from a layout. Callers set the image and the confirm action through setView, and read
 * the input or wire up refresh through the getters. They then call showD, which makes the dialog
 * non-cancelable, widens it, and routes the back key to dismiss.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;

public class EditInputCodeDialog extends BaseDialog {
	
	private EditText editCount;
	
	private ImageView codeImage;
	
	private Button btnRefresh;
	
	private Button btnSure;
	
	private Button btnCancel;
	
	private Activity activity;

	public EditInputCodeDialog(Activity activity) {
		
		super(activity);
		
		this.activity = activity;
		setContentView(R.layout.editinput_dialog_code_view);
		editCount = (EditText) findViewById(R.id.input);
		codeImage = (ImageView) findViewById(R.id.dialog_image);
		btnRefresh = (Button) findViewById(R.id.dialog_refresh);
		btnSure = (Button) findViewById(R.id.dialog_sure);
		btnCancel= (Button) findViewById(R.id.dialog_cancel);
		// Cancel only closes the dialog; no caller callback runs.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void createView() {

	}

	/**
	 * 要展示的验证码图片
	 * 以及确认的按钮事件操作
	 * @param bit
	 * @param onClickListener
	 */
	public void setView(Bitmap bit,final View.OnClickListener onClickListener) {
		
		codeImage.setImageBitmap(bit);
		
		// Each call replaces the confirm listener. The caller's listener runs first, receiving
		// btnSure as its view, and the dialog closes afterward.
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickListener.onClick(btnSure);
				dismissD();
			}
		});
		
	}
	
	public ImageView getCodeImage(){
		
		return codeImage;
	}
	public Button getBtnRefresh(){
		
		return btnRefresh;
	}
	public EditText getEditCount(){
		
		return editCount;
	}
	
	public Button getBtnSure(){
		
		return btnSure;
	}
	
	@SuppressWarnings("deprecation")
	public void showD() {
		
		// Non-cancelable blocks both touch-outside and the default back cancel, so the key
		// listener below is the only way back can close it.
		setCancelable(false);
		show();
		
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is 82% of the display width, truncated to an int; for example, 1080 px gives
		// 885.
		lp.width = (int) (display.getWidth() * 0.82); // 设置宽度为屏幕0.82
		getWindow().setAttributes(lp);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog and returns true to consume the key; every other key
				// goes to the default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	public void setTitle(String title) {
		
		((TextView) this.findViewById(R.id.dialog_title)).setText(title);
	}
}

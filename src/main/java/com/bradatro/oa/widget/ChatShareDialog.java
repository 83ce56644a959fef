/*
 * Confirmation dialog for sharing from chat, showing a title, optional text and an optional local
 * image preview. Callers fetch the sure and cancel buttons through the getters to attach their own
 * actions. This is needed because the dialog neither cancels on outside touches nor closes on the
 * back key. Both thumbnail views are looked up only inside showD, so showD must run before setText
 * or getImageView, which otherwise get null views.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.oa.R;

import java.io.File;

public class ChatShareDialog extends Dialog {
	private Activity activity;
	private Button btnSure;
	private Button btnCancel;
	private ImageView imageViewShare;
	private ImageView imageViewSend;
	public ChatShareDialog(Activity activity, int issave) {
		super(activity, issave);
		this.activity = activity;
		setContentView(R.layout.share_dialog_view);
		btnSure = (Button) findViewById(R.id.dialog_sure);
		btnCancel = (Button) findViewById(R.id.dialog_cancel);
	}

	public Button getBtnSure() {
		return btnSure;
	}
	
	public Button getBtnCancel() {
		return btnCancel;
	}
	public ImageView getImageView() {
		return imageViewSend;
	}
	public void showD() {
		// 设置显示样式
		setCancelable(false);
		show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.82);
		getWindow().setAttributes(lp);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back is consumed without dismissing, so only the caller's button handlers
					// close the dialog.
					return true;
				}
				return false;
			}
		});
		imageViewShare = (ImageView)findViewById(R.id.thumbnail_share);
		imageViewSend = (ImageView)findViewById(R.id.thumbnail_sendimg);
	}
	
	/**
	 * httpUrl is read as a local file path. The preview appears only when that file exists and has
	 * a length above zero, and the content line appears only for non-empty text.
	 */
	public void setText(String subject,String coutent,String httpUrl) {
		try{
		 TextView itle = (TextView) findViewById(R.id.dialog_title);
	     itle.setText(subject);
	     if(!TextUtils.isEmpty(coutent)) {
		 TextView content = (TextView) findViewById(R.id.coutent);
		 content.setVisibility(View.VISIBLE);
		 content.setText(coutent);
	     }
	     if(!TextUtils.isEmpty(httpUrl)) {
	    	File file = new File(httpUrl);
	    	if(file.exists()) {
	    		if(file.length() > 0) {
	    			imageViewShare.setVisibility(View.VISIBLE);
	    			Uri uri = Uri.fromFile(file);
	    			imageViewShare.setImageURI(uri);
	    		}
	    	}
	     }
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}

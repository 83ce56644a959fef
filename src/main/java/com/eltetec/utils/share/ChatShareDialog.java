/*
 * Confirmation dialog for a share: a title, optional text and an optional thumbnail of an image
 * file, with confirm and cancel buttons. The constructor inflates the layout and finds the two
 * buttons. showD shows the dialog, sizes it and finds the image views, and setText fills it in.
 * setText needs showD to run first, since imageViewShare is looked up only there.
 */
package com.eltetec.utils.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.res.R;

import java.io.File;

public class ChatShareDialog extends Dialog {

	private TextView btnSure;
	private TextView btnCancel;
	private Activity activity;
	private ImageView imageViewSend;
	private ImageView imageViewShare;

	public ChatShareDialog(final Activity activity, int r) {
		super(activity, r);
		this.activity = activity;
		this.setContentView(R.layout.share_dialog_view);
		btnSure = (TextView) this.findViewById(R.id.dialog_sure);
		btnCancel = (TextView) this.findViewById(R.id.dialog_cancel);
	}

	public TextView getBtnSure() {
		return btnSure;
	}

	public TextView getBtnCancel() {
		return btnCancel;
	}

	public ImageView getImageView() {
		// This stays null until showD has run.
		return imageViewSend;
	}

	public void showD() {
		this.setCancelable(false);
		this.show();
		WindowManager wm = this.activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		// The width is 82% of the display width; for example, a 1080 px display gives (int) 885.6
		// = 885 px. It is applied after show().
		p.width = (int) (d.getWidth() * 0.82);
		this.getWindow().setAttributes(p);

		this.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is consumed here, so it does not close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});

		imageViewShare = (ImageView) this.findViewById(R.id.thumbnail_share);
		imageViewSend = (ImageView) this.findViewById(R.id.thumbnail_sendimg);
		imageViewShare.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public void setText(String title, String content, String path) {
		try {
			TextView tx;
			tx = (TextView) this.findViewById(R.id.dialog_title);
			tx.setText(title);
			// The content text view stays at its layout visibility unless content is non-empty.
			if (!TextUtils.isEmpty(content)) {
				tx = (TextView) this.findViewById(R.id.coutent);
				tx.setVisibility(View.VISIBLE);
				tx.setText(content);
			}
			if (!TextUtils.isEmpty(path)) {
				File f = new File(path);
				// The thumbnail is shown only for an existing, non-empty file.
				if (f.exists() && f.length() > 0) {
					imageViewShare.setVisibility(View.VISIBLE);
					Uri uri = Uri.fromFile(f);
					imageViewShare.setImageURI(uri);
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and leave the dialog partly filled, such as a call before
			// showD that leaves imageViewShare null.
			e.printStackTrace();
		}
	}

}

/*
 * Shows a translucent progress dialog with a message, plus a dismiss helper that can be called
 * when the dialog is not showing.
 */
package com.eltetec.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltetec.res.R;

public class ImProgressDialog extends Dialog {

	private static ImProgressDialog imProgressDialog = null;

	/**
	 * Returns the static imProgressDialog when it is set; otherwise it builds a new dialog, which
	 * this method does not store.
	 */
	public static ImProgressDialog getInstance(Context context, String msg) {

		if (imProgressDialog == null)
			return new ImProgressDialog(context, msg);
		return imProgressDialog;
	}

	public ImProgressDialog(Context context) {
		super(context);
	}

	public ImProgressDialog(Context context, String msg) {
		super(context, R.style.draw_dialog);
		setContentView(R.layout.im_progress_dialog_view);
		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText(msg);
		WindowManager.LayoutParams winlp = getWindow().getAttributes();
		// An alpha of 0.7 makes the whole dialog window 70% opaque.
		winlp.alpha = 0.7f;
		getWindow().setAttributes(winlp);
	}

	public ImProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void dismissD() {
		// Dismisses only while showing; any exception from dismiss is printed and swallowed.
		try {
			if (this != null && isShowing())
				dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

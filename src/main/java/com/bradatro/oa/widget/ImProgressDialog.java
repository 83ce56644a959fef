/*
 * Progress dialog that shows a single message line. Only the message constructor applies the
 * transparent style and the layout, and dismissD closes the dialog without throwing.
 */
package com.bradatro.oa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.bradatro.oa.R;

public class ImProgressDialog extends Dialog{

	public ImProgressDialog(Context context) {
		super(context);
	}
	public ImProgressDialog(Context context,boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public ImProgressDialog(Context context,String msg) {
		super(context, R.style.ImProgressTransparent);
		setContentView(R.layout.im_progress_dialog_view);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(msg);
	}
	
	/**
	 * Dismisses only while the dialog is showing. Any exception from dismiss is printed and
	 * swallowed, so callers can call this more than once.
	 */
	public void dismissD() {
		try {
			if (this == null) {
			} else {
				if(isShowing()){
					dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

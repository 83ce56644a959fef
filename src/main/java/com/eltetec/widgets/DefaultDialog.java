/*
 * Two-button confirm dialog built on BaseDialog. The constructor only stores the title, the
 * content and the confirm listener, and createView applies them when the dialog is first shown.
 * Cancel closes the dialog, and confirm runs the listener and then closes it.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltetec.res.R;

public class DefaultDialog extends BaseDialog {

	private View.OnClickListener onClickListener;
	private String title;
	private String content;

	public DefaultDialog(Activity activity, String title,
			String content, View.OnClickListener onClickListener) {
		super(activity);
		this.onClickListener = onClickListener;
		this.title = title;
		this.content = content;
	}

	@Override
	protected void createView() {

		// Runs inside onCreate, so findViewById works from here on.
		setContentView(R.layout.dialog_view);

		Button btnSure = (Button) findViewById(R.id.dialog_sure);
		Button btnCancel = (Button) findViewById(R.id.dialog_cancel);

		btnSure.setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_text)).setText(content);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissD();
			}
		});
		
		// This listener takes the place of the one set above, so a tap calls the caller's listener
		// first and then dismisses.
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickListener.onClick(v);
				dismissD();
			}
		});
	}

}

/*
 * Shows a short, centred toast built from a custom layout with a title and an optional message.
 * The message view and its divider line are shown only when a message is given, so a toast with
 * only a title has no empty second row.
 */
package com.bradatro.oa.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.oa.R;

public class ExceptionDialog {
	public static void showToast(Activity ctx, String title, String message) {
		LayoutInflater inflater = ctx.getLayoutInflater();
		View layoutView = inflater.inflate(R.layout.toastcustom, null);
		View line_vi = layoutView.findViewById(R.id.line_vi);
		TextView titleTextView = (TextView) layoutView
				.findViewById(R.id.show_exception_dialog_titles);
		TextView messTextView = (TextView) layoutView
				.findViewById(R.id.show_exception_dialog_messages);

		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);

		// An empty title leaves whatever text the layout defines.
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
		}

		if (!TextUtils.isEmpty(message)) {
			messTextView.setText(message);
		}
		
		// The divider and the message are hidden together so that no lone line is left under the
		// title.
		if (TextUtils.isEmpty(message)) {
			messTextView.setVisibility(View.GONE);
			line_vi.setVisibility(View.GONE);
		}else{
			messTextView.setVisibility(View.VISIBLE);
			line_vi.setVisibility(View.VISIBLE);
		}

		toast.setView(layoutView);
		toast.show();
	}
}

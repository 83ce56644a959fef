/*
 * Builds its content in code: init makes one padded text row per item in a vertical layout and
 * sets it as the content, and every row's click goes to the single listener. The listener receives
 * the tapped view, so callers tell items apart by it, for example by its text. init must run
 * before show, and each call replaces the previous rows.
 */
package com.eltetec.chat.zone;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog listing a few actions; a tap hands the tapped text view to the listener.
 */
public class ListDialog extends Dialog {
	public interface ListDialogItemOnclick {
		void onClick(View v);
	}

	public ListDialog(Context context) {
		super(context);
		// Must run before any content is set, which init does later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void init(String[] items, final ListDialogItemOnclick onclick) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// 14 dp in pixels: at density 2.0 the padding is 28 px on every side.
		int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
		for (String item : items) {
			TextView textView = new TextView(getContext());
			textView.setText(item);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(padding, padding, padding, padding);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onclick.onClick(v);
				}
			});
			layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		setContentView(layout);
	}
}

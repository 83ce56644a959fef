/*
 * Builds one labelled row for the authentication detail screen by inflating a layout that holds a
 * title label and a content label. Content that is empty or the literal text "null" is replaced by
 * a placeholder. A long press on the content opens a one-item dialog whose entry copies the shown
 * content to the clipboard and confirms with a toast. The setters and getter need one of the first
 * two constructors, because only those inflate the layout and assign both label fields.
 */
package com.eltetec.chat.publicaccount;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.ListDialog;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;

public class AuthenticationTextView extends LinearLayout {

	private TextView titleTextView;
	private TextView contentTextView;

	public AuthenticationTextView(final Context context, String titleName, String contentText) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.public_account_authentication_detail_item, this, true);

		titleTextView = (TextView) view.findViewById(R.id.title_name);
		contentTextView = (TextView) view.findViewById(R.id.content_text);
		if (!TextUtils.isEmpty(titleName)) {
			titleTextView.setText(titleName);
		}
		// Trimming means " null " also counts as missing, while any other text, including only
		// spaces, is shown as is.
		if (TextUtils.isEmpty(contentText) || contentText.trim().equals("null")) {
			contentTextView.setText("无");
		} else {
			contentTextView.setText(contentText);
		}
		contentTextView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View longClickView) {
				final ListDialog listDialog = new ListDialog(context);
				listDialog.init(new String[] { "复制" }, new ListDialog.ListDialogItemOnclick() {
					@Override
					public void onClick(View v) {
						// The item is matched by comparing its label with the single label offered
						// in init; the dialog is dismissed whichever item was tapped.
						if ("复制".equals(((TextView) v).getText())) {
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
							// Copies the text currently displayed, so the placeholder is copied
							// when the content was missing, and later setContentTextView calls are
							// reflected.
							cmb.setText(contentTextView.getText().toString());
							ToastUtil.showToast(context, 2, "复制成功");
						}
						listDialog.dismiss();
					}
				});
				listDialog.show();
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
	}

	/**
	 * Same as the constructor above, except that the color is applied to both labels before any
	 * text is set.
	 */
	public AuthenticationTextView(final Context context, String titleName, String contentText, int color) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.public_account_authentication_detail_item, this, true);

		titleTextView = (TextView) view.findViewById(R.id.title_name);
		contentTextView = (TextView) view.findViewById(R.id.content_text);
		titleTextView.setTextColor(color);
		contentTextView.setTextColor(color);
		if (!TextUtils.isEmpty(titleName)) {
			titleTextView.setText(titleName);
		}
		if (TextUtils.isEmpty(contentText) || contentText.trim().equals("null")) {
			contentTextView.setText("无");
		} else {
			contentTextView.setText(contentText);
		}
		contentTextView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View longClickView) {
				final ListDialog listDialog = new ListDialog(context);
				listDialog.init(new String[] { "复制" }, new ListDialog.ListDialogItemOnclick() {
					@Override
					public void onClick(View v) {
						if ("复制".equals(((TextView) v).getText())) {
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
							cmb.setText(contentTextView.getText().toString());
							ToastUtil.showToast(context, 2, "复制成功");
						}
						listDialog.dismiss();
					}
				});
				listDialog.show();
				return true;
			}
		});
	}

	/**
	 * Only chains to the superclass, so both label fields stay unassigned until something else
	 * fills them.
	 */
	public AuthenticationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void setTitleTextView(String titleName) {
		titleTextView.setText(titleName);
	}

	public void setContentTextView(String contentText) {
		// Unlike the constructors, this applies no placeholder substitution for empty or "null"
		// text.
		contentTextView.setText(contentText);
	}

	public TextView getContentTextView() {
		return contentTextView;
	}
}

/*
 * Built only in code: the constructor inflates a title and value row into this layout, fills in
 * both texts, puts a drawable on the right and sets the click listener on the whole layout.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;

/**
 * A title and value row with an arrow on the right; tapping the row runs the given action.
 */
public class TextViewRightImg extends LinearLayout {
	private TextView contentTextView;

	public TextViewRightImg(Context context, String titleName, String contentText, View.OnClickListener onClickListener) {
		super(context);
		// With attachToRoot true, the row becomes a child of this LinearLayout and the returned
		// view is this layout itself.
		View view = LayoutInflater.from(context).inflate(R.layout.public_account_authentication_detail_item, this, true);
		((TextView) view.findViewById(R.id.title_name)).setText(titleName);
		contentTextView = (TextView) view.findViewById(R.id.content_text);
		contentTextView.setText(contentText);
		// The drawable goes only into the right slot of the left, top, right, bottom order, sized
		// to its intrinsic bounds.
		contentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.syrenia_more, 0);
		setOnClickListener(onClickListener);
	}

	/**
	 * Exposed so that callers can change the value text after construction.
	 */
	public TextView getContentTextView() {
		return contentTextView;
	}
}

/*
 * A dialog with a title and a vertical list of text rows built from Item objects. Each row added
 * after the first is preceded by a 1px black divider. Tapping a row first calls dismissD and then
 * the item's own listener, passing it the row's TextView. createItems returns the dialog so calls
 * can be chained.
 */
package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.util.PxUtil;

import java.util.List;

public class ImSimpleDialog extends BaseDialog {

	private Context context;
	private LinearLayout rootLin;
	/**
	 * Counts rows added so far. addLine checks it so the first row gets no divider above it.
	 */
	private int itemCount = 0;

	public ImSimpleDialog(Context context, String title) {
		super(context);
		this.context = context;
		// The layout must be set before the two findViewById calls, or they return null.
		setContentView(R.layout.im_simple_dialog);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		rootLin = (LinearLayout) findViewById(R.id.lin);
	}

	@Override
	protected void createView() {
	}

	/**
	 * A null list adds nothing. Each item goes through createItem in order, so rows appear in list
	 * order.
	 */
	public ImSimpleDialog createItems(List<Item> items) {
		if (items != null) {
			for (Item item : items) {
				createItem(item);
			}
		}
		return this;
	}

	public void createItem(final Item item) {
		// An item with no listener is dropped entirely: no row, no divider, and itemCount stays
		// the same.
		if (item == null || item.onClickListener == null) {
			return;
		}
		addLine();

		final TextView textView = new TextView(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.width = LinearLayout.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.CENTER_VERTICAL;
		p.setMargins(PxUtil.dip2px(context, 15), 0, PxUtil.dip2px(context, 8), 0);
		textView.setMinHeight(PxUtil.dip2px(context, 45));
		textView.setLayoutParams(p);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(17);
		textView.setText(item.getText());
		textView.setClickable(true);
		textView.setBackgroundResource(R.drawable.dropdown_selector);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissD runs before the item's listener, so the listener runs after the dialog
				// has been asked to close.
				dismissD();
				item.getOnClickListener().onClick(textView);
			}
		});

		rootLin.addView(textView);
		itemCount++;
	}

	/**
	 * Adds a 1px black divider with 10dp side margins, but only when at least one row already
	 * exists. Example: three items give row, line, row, line, row.
	 */
	private void addLine() {
		if (itemCount > 0) {
			TextView view = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = 1;
			params.setMargins(PxUtil.dip2px(context, 10), 0, PxUtil.dip2px(context, 10), 0);
			view.setLayoutParams(params);
			view.setBackgroundColor(Color.BLACK);
			rootLin.addView(view);
		}
	}

	/**
	 * Holds a row's label and its click listener. createItem skips items whose listener is null.
	 */
	public static class Item {

		private String text;
		private View.OnClickListener onClickListener;

		public Item(String t, View.OnClickListener l) {
			text = t;
			onClickListener = l;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public android.view.View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	}

}

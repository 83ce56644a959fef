/*
 * Builds a dropdown menu from PopItem entries. The view tree is built once in the constructor: an
 * outer vertical layout holds a colored inner panel, and each item becomes a row with an optional
 * 30dp icon and white text. A 2px white divider follows every row except the one holding the last
 * array element. show creates a fresh PopupWindow around that view each time and anchors it below
 * the given view. Tapping a row dismisses the stored window if it is showing, then calls the
 * item's listener with the row.
 */
package com.bradatro.oa.im.imwedgit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.util.PxUtil;

public class SyreniaPopWindow {

	private Context context;
	private LinearLayout view;
	private PopupWindow popupWindow;

	/**
	 * popItems is iterated and its last element is read, so the array must be non-null, and the
	 * loop expects every element to be non-null too.
	 */
	public SyreniaPopWindow(Context context, PopItem[] popItems) {
		this.context = context;
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout lin = new LinearLayout(context);
		lin.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 7dp right margin leaves a strip of the transparent outer layout beside the colored
		// panel.
		lp.setMargins(0, 0, PxUtil.dip2px(context, 7), 0);
		lin.setLayoutParams(lp);
		// The colour text from resources goes through Color.parseColor, so it must be in a form
		// that method accepts, such as #RRGGBB or #AARRGGBB. Otherwise the constructor throws.
		lin.setBackgroundColor(Color.parseColor(context.getResources().getString(R.string.syrenia_popwind_color)));
		view.addView(lin);

		for (PopItem popItem : popItems) {
			// The divider check compares references with the last element. For items A, B, C the
			// panel becomes A, line, B, line, C. If the last item's object also appears earlier in
			// the array, that earlier row gets no divider either.
			createItemView(lin, popItem, popItem != popItems[popItems.length - 1]);
		}
	}

	/**
	 * Setting focusable, outside-touchable and a background drawable together lets a touch outside
	 * the popup close it. The new window replaces the stored one that row clicks dismiss.
	 */
	public void createPopupWindow() {
		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow = popupWindow;
	}

	/**
	 * Builds one menu row and appends it to lin, then appends a divider after it when needLine is
	 * true. The row is 170dp wide and 50dp high at minimum.
	 */
	private void createItemView(LinearLayout lin, final PopItem popItem, boolean needLine) {
		final LinearLayout itemLin = new LinearLayout(context);
		itemLin.setMinimumHeight(PxUtil.dip2px(context, 50));
		itemLin.setMinimumWidth(PxUtil.dip2px(context, 170));
		itemLin.setOrientation(LinearLayout.HORIZONTAL);
		// An imgId of 0 means no icon; the two-argument and no-argument PopItem constructors leave
		// it at 0. An icon gets a 25dp left margin.
		if (popItem.getImgId() > 0) {
			// img
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height = PxUtil.dip2px(context, 30);
			params.width = PxUtil.dip2px(context, 30);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(PxUtil.dip2px(context, 25), 0, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(popItem.getImgId());
			imageView.setClickable(false);
			itemLin.addView(imageView);
		}
		// text
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		p.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		p.gravity = Gravity.CENTER_VERTICAL;
		p.setMargins(PxUtil.dip2px(context, 15), 0, PxUtil.dip2px(context, 8), 0);
		textView.setLayoutParams(p);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(17);
		textView.setText(popItem.getValue());
		// Icon and text are not clickable, so the row itself receives taps and shows its pressed
		// background.
		textView.setClickable(false);
		itemLin.addView(textView);

		itemLin.setClickable(true);
		itemLin.setBackgroundResource(R.drawable.syrenia_popwind_press);
		itemLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// popupWindow is read when the tap happens, so this dismisses whichever window
				// show created last. Before any show it is null and nothing is dismissed.
				if (popupWindow != null && popupWindow.isShowing())
					popupWindow.dismiss();
				// An item without a listener still closes the popup but does nothing else.
				if (popItem.getOnClickListener() != null)
					popItem.getOnClickListener().onClick(itemLin);
			}
		});

		lin.addView(itemLin);
		if (needLine)
			lin.addView(createLine());
	}

	/**
	 * The divider is 2 raw pixels tall, with 10dp side margins.
	 */
	private View createLine() {
		TextView view = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = 2;
		params.setMargins(PxUtil.dip2px(context, 10), 0, PxUtil.dip2px(context, 10), 0);
		view.setLayoutParams(params);
		view.setBackgroundColor(Color.WHITE);
		return view;
	}

	/**
	 * Each call builds a new PopupWindow through createPopupWindow before showing it below v.
	 */
	public void show(View v) {
		createPopupWindow();
		if (popupWindow != null)
			popupWindow.showAsDropDown(v);
	}

	/**
	 * Data for one menu row: an optional drawable resource id (0 means no icon), the label text,
	 * and an optional click listener.
	 */
	public static class PopItem {
		private int imgId;
		private String value;
		private View.OnClickListener onClickListener;

		public PopItem() {
		}

		public PopItem(String value, View.OnClickListener onClickListener) {
			this.value = value;
			this.onClickListener = onClickListener;
		}

		public PopItem(int imgId, String value, View.OnClickListener onClickListener) {
			this.imgId = imgId;
			this.value = value;
			this.onClickListener = onClickListener;
		}

		public int getImgId() {
			return imgId;
		}

		public void setImgId(int imgId) {
			this.imgId = imgId;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public android.view.View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}
	}

}

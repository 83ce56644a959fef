/*
 * Pager that lets web views inside its pages take sideways drags before it turns the page.
 */
package com.eltetec.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * A pager of web pages: a sideways swipe goes to the page's own content while the web view can still
 * scroll that way, and turns the pager page only after.
 */
public class ViewPagerCompat extends ViewPager {

	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof WebView) {
			// The finger moving by dx scrolls content the other way, hence -dx. Returning true
			// makes the pager leave the drag to the web view.
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}

/*
 * Checks each scroll change against the content height and calls the listener set through
 * setOnScrollToEndListener.
 */
package com.eltetec.widgets.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web app's WebView; it tells its listener when the page has been scrolled to the bottom.
 */
public class WebAppWebView extends WebView {
	private OnScrollToEndListener onScrollToEndListener;

	public WebAppWebView(Context context) {
		super(context);
	}

	public WebAppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToEndListener(OnScrollToEndListener onScrollToEndListener) {
		this.onScrollToEndListener = onScrollToEndListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Fires only on downward moves whose bottom edge reaches the scaled content height, so it
		// may fire again with each move near the end. For example, height 800 and content 1000 at
		// scale 1.5 give 1500, so a scroll top of 700 or more triggers it.
		if (onScrollToEndListener != null && t > oldt
				&& t + getHeight() >= (int) (getContentHeight() * getScale())) {
			onScrollToEndListener.onScrollToEnd();
		}
	}
}

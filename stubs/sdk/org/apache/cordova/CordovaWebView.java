// Stand-in for Apache Cordova's CordovaWebView: here a plain WebView with JavaScript on, which
// loads the URL it is given.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		this(context, null);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// No Cordova plugin bridge here, unlike Cordova's view.
		setWebViewClient(new WebViewClient());
	}
}

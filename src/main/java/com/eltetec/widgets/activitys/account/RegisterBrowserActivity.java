/*
 * Opens a full-screen web view on the registration address and routes back presses through its
 * history.
 */
package com.eltetec.widgets.activitys.account;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltetec.utils.ServerPortSPUtil;

/**
 * Shows the account server's registration page; links stay inside this screen and back goes back
 * through its pages first.
 */
public class RegisterBrowserActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes the view load clicked links itself rather than passing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(ServerPortSPUtil.REGISTER_URL);
	}

	@Override
	public void onBackPressed() {
		// Back closes the activity only when the web history is empty.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

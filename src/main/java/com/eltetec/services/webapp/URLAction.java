/*
 * Produces a WebResourceResponse for the given WebView when the action is executed.
 */
package com.eltetec.services.webapp;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface URLAction {

    WebResourceResponse execute(WebView webView);

}

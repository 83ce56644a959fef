/*
 * Returns null rather than a response for URLs the handler passes through; one shared instance
 * serves every request.
 */
package com.eltetec.services.webapp.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.services.webapp.URLAction;

public class PassThroughURLAction implements URLAction {
    public static final URLAction INSTANCE = new PassThroughURLAction();

    @Override
    public WebResourceResponse execute(WebView webView) {
        return null;
    }
}

/*
 * Answers any unmatched URL with an empty text/html response with a null body; one shared instance
 * serves every request.
 */
package com.eltetec.services.webapp.url;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.eltetec.services.webapp.URLAction;

public class NotFoundURLAction implements URLAction {
    public static final URLAction INSTANCE = new NotFoundURLAction();

    @Override
    public WebResourceResponse execute(WebView webView) {
        return new WebResourceResponse("text/html", "UTF-8", null);
    }
}

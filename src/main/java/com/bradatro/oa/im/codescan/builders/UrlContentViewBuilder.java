/*
 * Creates a UrlContentView for URL-like scanned text and calls viewCreate once on it before
 * returning it to ContentViewBuilder.
 */
package com.bradatro.oa.im.codescan.builders;

import android.app.Activity;

import com.bradatro.oa.im.codescan.ContentView;
import com.bradatro.oa.im.codescan.ContentViewBuilder;
import com.bradatro.oa.im.codescan.contentviews.UrlContentView;

public class UrlContentViewBuilder extends ContentViewBuilder {
    @Override
    protected ContentView builder(Activity activity, String result) {
        UrlContentView urlContentView = new UrlContentView(activity, result);
        urlContentView.viewCreate();
        return urlContentView;
    }
}

/*
 * Creates an ImNumberContentView for a scanned IM number and calls viewCreate once before
 * returning it, which inflates its layout and starts the contact lookup.
 */
package com.bradatro.oa.im.codescan.builders;

import android.app.Activity;

import com.bradatro.oa.im.codescan.ContentView;
import com.bradatro.oa.im.codescan.ContentViewBuilder;
import com.bradatro.oa.im.codescan.contentviews.ImNumberContentView;

public class ImNumberContentViewBuilder extends ContentViewBuilder {
    @Override
    protected ContentView builder(Activity activity, String result) {
        ImNumberContentView imNumberContentView =  new ImNumberContentView(activity, result);
        imNumberContentView.viewCreate();
        return imNumberContentView;
    }
}

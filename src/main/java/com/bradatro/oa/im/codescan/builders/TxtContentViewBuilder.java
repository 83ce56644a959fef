/*
 * Creates a TxtContentView for plain scanned text and calls viewCreate once on it before returning
 * it to ContentViewBuilder.
 */
package com.bradatro.oa.im.codescan.builders;

import android.app.Activity;

import com.bradatro.oa.im.codescan.ContentView;
import com.bradatro.oa.im.codescan.ContentViewBuilder;
import com.bradatro.oa.im.codescan.contentviews.TxtContentView;

public class TxtContentViewBuilder extends ContentViewBuilder {

    @Override
    protected ContentView builder(Activity activity, String result) {
        TxtContentView txtContentView =  new TxtContentView(activity, result);
        txtContentView.viewCreate();
        return txtContentView;
    }
}

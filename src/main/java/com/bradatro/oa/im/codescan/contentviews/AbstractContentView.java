/*
 * Holds the activity and the scanned string that every content view needs. Both are set once in
 * the constructor. Subclasses read them through the getters and use the activity for inflating
 * views, reading resources and getting system services.
 */
package com.bradatro.oa.im.codescan.contentviews;

import android.app.Activity;

import com.bradatro.oa.im.codescan.ContentView;

public abstract class AbstractContentView implements ContentView {

    private Activity activity;
    private String result ;
    protected AbstractContentView(Activity activity,String result){
        this.activity = activity;
        this.result = result;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getResult() {
        return result;
    }
}

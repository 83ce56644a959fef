/*
 * A text view that registers itself as an activity result handler when its context collects
 * handlers; it takes no results, because accept always returns false, so the result loop passes it
 * by.
 */
package com.bradatro.oa.ui.view;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bradatro.oa.ui.view.activity.ActivityResultHandler;
import com.bradatro.oa.ui.view.activity.ActivityResultObservable;

public class DetailMgrView extends TextView implements ActivityResultHandler {


    public DetailMgrView(Context context) {
        super(context);
        // Only an observable context, such as EditViewActivity, registers this view.
        if (context instanceof ActivityResultObservable) {
            (((ActivityResultObservable) context)).addResultHandler(this);
        }
    }

    @Override
    public boolean accept(int requestCode, Intent data) {
        return false;
    }

    @Override
    public boolean handle(int requestCode, Intent data) {
        return false;
    }
}

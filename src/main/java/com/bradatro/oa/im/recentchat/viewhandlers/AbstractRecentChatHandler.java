/*
 * Base for row view handles that keeps the Activity they were created with, so subclasses can
 * reach it through getActivity.
 */
package com.bradatro.oa.im.recentchat.viewhandlers;

import android.app.Activity;

public  abstract class AbstractRecentChatHandler {

    private Activity activity;

    protected AbstractRecentChatHandler(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}

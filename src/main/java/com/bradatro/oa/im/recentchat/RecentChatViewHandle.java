/*
 * Contract for a reusable row view: bindInfo fills it and getView returns it.
 */
package com.bradatro.oa.im.recentchat;

import android.view.View;

public interface RecentChatViewHandle {
    void bindInfo(RecentChatInfo recentChatInfo);

    View getView();
}

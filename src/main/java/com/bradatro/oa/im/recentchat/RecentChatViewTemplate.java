/*
 * Contract for a kind of row: accept tests an item, and newRecentChatViewHandle builds its view.
 */
package com.bradatro.oa.im.recentchat;

import android.app.Activity;

public interface RecentChatViewTemplate {

    boolean accept(RecentChatInfo recentChatInfo);

    RecentChatViewHandle newRecentChatViewHandle(Activity activity);

}

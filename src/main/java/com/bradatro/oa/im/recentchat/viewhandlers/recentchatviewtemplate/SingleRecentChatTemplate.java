/*
 * A template that claims recent-chat entries of type SingleChat and creates the view handle that
 * draws them.
 */
package com.bradatro.oa.im.recentchat.viewhandlers.recentchatviewtemplate;

import android.app.Activity;

import com.bradatro.oa.im.recentchat.RecentChatInfo;
import com.bradatro.oa.im.recentchat.RecentChatType;
import com.bradatro.oa.im.recentchat.RecentChatViewHandle;
import com.bradatro.oa.im.recentchat.RecentChatViewTemplate;
import com.bradatro.oa.im.recentchat.viewhandlers.AbstractRecentChatTemplate;
import com.bradatro.oa.im.recentchat.viewhandlers.recentchatviewhandler.SingleRecentChatViewHandle;

/**
 * 单聊会话的视图模板
 */
public class SingleRecentChatTemplate extends AbstractRecentChatTemplate implements RecentChatViewTemplate {

    @Override
    public boolean accept(RecentChatInfo recentChatInfo) {
        // Matches on the entry's type alone; any other type returns false.
        return recentChatInfo.getRecentChatType() == RecentChatType.SingleChat;
    }

    @Override
    public RecentChatViewHandle newRecentChatViewHandle(Activity activity) {
        // Builds a new handle on every call; nothing is cached here.
        return new SingleRecentChatViewHandle(activity);
    }
}

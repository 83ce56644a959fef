/*
 * Shows a recent-chat list whose title and parent type come from the "title" and "parentType"
 * intent extras, with chat removal disabled.
 */
package com.eltetec.chat.interchat;

import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

public class InterRecentChatListActivity extends AbstractRecentTopChatActivity {

    @Override
    protected String getTopName() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected String getParentType() {
        return getIntent().getStringExtra("parentType");
    }

    @Override
    protected boolean removeChat() {
        return false;
    }
}

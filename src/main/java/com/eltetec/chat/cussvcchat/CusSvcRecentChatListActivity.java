/*
 * Configures the shared recent-chat list for customer-service conversations: a localized top name,
 * the "GX_SER_TOP" parent type, and false from removeChat.
 */
package com.eltetec.chat.cussvcchat;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

/**
 * 最近聊天的联系人列表
 */
public class CusSvcRecentChatListActivity extends AbstractRecentTopChatActivity {
    @Override
    protected String getTopName() {
        return getResources().getString(R.string.gx_customer);
    }

    @Override
    protected String getParentType() {
        return "GX_SER_TOP";
    }

    @Override
    protected boolean removeChat() {
        return false;
    }
}

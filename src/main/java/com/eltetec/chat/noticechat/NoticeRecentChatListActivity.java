/*
 * Configures the shared recent-chat list screen for notices: its title string, the parent type
 * "NOTICE_TOP", and removeChat returning true.
 */
package com.eltetec.chat.noticechat;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

public class NoticeRecentChatListActivity extends AbstractRecentTopChatActivity {
	@Override
	protected String getTopName() {
		return getResources().getString(R.string.notice_msg_title);
	}

	@Override
	protected String getParentType() {
		return "NOTICE_TOP";
	}

	@Override
	protected boolean removeChat() {
		return true;
	}
}

/*
 * Configures the recent-chat base screen for workflow notification chats: its title comes from
 * bpm_msg_title, its parent type is BPM_TOP, and removeChat answers false.
 */
package com.eltetec.chat.bpmchat;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

/**
 * 流程知会最近会话
 */
public class BpmRecentChatListActivity extends AbstractRecentTopChatActivity {
	@Override
	protected String getTopName() {
		return getResources().getString(R.string.bpm_msg_title);
	}

	@Override
	protected String getParentType() {
		return "BPM_TOP";
	}

	@Override
	protected boolean removeChat() {
		return false;
	}
}

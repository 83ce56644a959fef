/*
 * Configures the shared recent-chat list for tasks: the title comes from a string resource, the
 * parent type is TaskTopRecentChatType.TYPE_ID, and removeChat answers false.
 */
package com.eltetec.chat.taskchat;

import com.eltetec.res.R;
import com.eltetec.services.message.impl.recentchattype.TaskTopRecentChatType;
import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

/**
 * Recent task chats, grouped under the task top entry.
 */
public class TaskRecentChatListActivity extends AbstractRecentTopChatActivity {
	@Override
	protected String getTopName() {
		return getResources().getString(R.string.task_msg_title);
	}

	@Override
	protected String getParentType() {
		return TaskTopRecentChatType.TYPE_ID;
	}

	@Override
	protected boolean removeChat() {
		// Answers false for every chat; the base class decides what that means.
		return false;
	}
}

package com.eltetec.chat.compchat;

import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

/**
 * Sets up the base recent-chat screen from the intent extras "title" and "parentType" (null when
 * absent) and disables chat removal.
 */
public class CompRecentChatListActivity extends AbstractRecentTopChatActivity{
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

/*
 * Configures the shared recent top-chat list for the box entry: the title comes from a string
 * resource, the parent type is "BOX_TOP", and chat removal is enabled.
 */
package com.eltetec.chat.boxchat;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

public class BoxRecentChatListActivity extends AbstractRecentTopChatActivity {

	@Override
	protected String getTopName() {
		return this.getResources().getString(R.string.syrenia_system_notif_name);
	}

	@Override
	protected String getParentType() {
		return "BOX_TOP";
	}

	@Override
	protected boolean removeChat() {
		return true;
	}

}

/*
 * Supplies the title text, the "PA_TOP" parent type and a false removeChat flag to the recent
 * top-chat screen it extends.
 */
package com.eltetec.chat.publicaccount;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

public class PublicAccountRecentChatListActivity extends
		AbstractRecentTopChatActivity {

	@Override
	protected String getTopName() {
		return getResources().getString(R.string.gx_public_account);
	}

	@Override
	protected String getParentType() {
		return "PA_TOP";
	}

	@Override
	protected boolean removeChat() {
		return false;
	}
}

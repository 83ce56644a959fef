/*
 * Recent chat list for parent type CT_TOP, titled with the ct string plus 消息; removeChat returns
 * false.
 */
package com.eltetec.chat.ctchat;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.AbstractRecentTopChatActivity;

public class CtRecentChatListActivity extends AbstractRecentTopChatActivity{

	@Override
	protected String getTopName() {
		return  getResources().getString(R.string.ct)+"消息";
	}

	@Override
	protected String getParentType() {
		return "CT_TOP";
	}
 

	@Override
	protected boolean removeChat() {
		return false;
	}

}

/*
 * Handler bound to command id 61: it claims only 61 and passes the account id, owner id and owner
 * company id unchanged to the shared offline lookup.
 */
package com.eltetec.services.message.businessofflinemsg.impl;

import com.eltetec.services.connectservice.EltetecApplication;

public class NoticeBusinessOfflineMsg extends AbstractBusinessOfflineMsg{

	public NoticeBusinessOfflineMsg(EltetecApplication application){
		super(application);
	}
	
	@Override
	protected int getCommandId() {
		return 61;
	}

	@Override
	public boolean accept(int commandId) {
		return 61==commandId;
	}
	
	@Override
	public void requestAbsentMsg(String accountId, String ownId, String ownCompId) {
		findAbsentMessages(accountId,ownId,ownCompId);
	}
}

/*
 * Handler bound to command id 62: it claims only 62 and passes the account id, owner id and owner
 * company id unchanged to the shared offline lookup.
 */
package com.eltetec.services.message.businessofflinemsg.impl;

import com.eltetec.services.connectservice.EltetecApplication;

public class CtBusinessOfflineMsg extends AbstractBusinessOfflineMsg{

	public CtBusinessOfflineMsg(EltetecApplication application) {
		super(application);
	}

	@Override
	protected int getCommandId() {
		return 62;
	}

	@Override
	public boolean accept(int commandId) {
		return 62==commandId;
	}

	@Override
	public void requestAbsentMsg(String accountId, String ownId,String ownCompId) {
		findAbsentMessages(accountId,ownId,ownCompId);
	}

}

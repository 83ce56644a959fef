/*
 * Handler bound to command id 64: it claims only 64 and hands its compId, owner id and owner
 * company id unchanged to the shared offline lookup.
 */
package com.eltetec.services.message.businessofflinemsg.impl;

import com.eltetec.services.connectservice.EltetecApplication;

public class CustomerChatBusinessOfflineMsg extends AbstractBusinessOfflineMsg {

	public CustomerChatBusinessOfflineMsg(EltetecApplication application) {
		super(application);
	}

	@Override
	protected int getCommandId() {
		return 64;
	}

	@Override
	public boolean accept(int commandId) {
		return 64 == commandId;
	}

	@Override
	public void requestAbsentMsg(String compId,String ownId, String ownCompId) {
		findAbsentMessages(compId,ownId,ownCompId);
	}
}

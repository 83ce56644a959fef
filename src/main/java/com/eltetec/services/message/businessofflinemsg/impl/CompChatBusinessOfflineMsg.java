/*
 * Handler bound to command id 65: it claims only 65 and passes its compId, owner id and owner
 * company id unchanged to the shared offline lookup.
 */
package com.eltetec.services.message.businessofflinemsg.impl;

import com.eltetec.services.connectservice.EltetecApplication;

public class CompChatBusinessOfflineMsg extends AbstractBusinessOfflineMsg{
	public CompChatBusinessOfflineMsg(EltetecApplication application) {
		super(application);
	}

	@Override
	protected int getCommandId() {
		return 65;
	}

	@Override
	public boolean accept(int commandId) {
		return 65==commandId;
	}

	@Override
	public void requestAbsentMsg(String compId,String ownId, String ownCompId) {
		findAbsentMessages(compId,ownId,ownCompId);
	}
}

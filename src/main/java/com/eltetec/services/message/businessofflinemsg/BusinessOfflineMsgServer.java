/*
 * Keeps one handler per business command id and finds the handler that claims a given id. The
 * constructor builds six handlers that share the given application, and getAbsentMsg scans them in
 * insertion order.
 */
package com.eltetec.services.message.businessofflinemsg;

import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.businessofflinemsg.impl.BpmBusinessOfflineMsg;
import com.eltetec.services.message.businessofflinemsg.impl.CompChatBusinessOfflineMsg;
import com.eltetec.services.message.businessofflinemsg.impl.CtBusinessOfflineMsg;
import com.eltetec.services.message.businessofflinemsg.impl.CustomerChatBusinessOfflineMsg;
import com.eltetec.services.message.businessofflinemsg.impl.NoticeBusinessOfflineMsg;
import com.eltetec.services.message.businessofflinemsg.impl.TaskBusinessOfflineMsg;

import java.util.ArrayList;
import java.util.List;

public class BusinessOfflineMsgServer {
	private EltetecApplication application;
	/**
	 * Search follows insertion order, and the ids 60 to 65 used by these handlers are distinct, so
	 * each id matches at most one handler.
	 */
	private List<BusinessOfflineMsg> handlers = new ArrayList<BusinessOfflineMsg>();

	public BusinessOfflineMsgServer(EltetecApplication application) {
		this.application = application;

		handlers.add(new TaskBusinessOfflineMsg(application));
		handlers.add(new NoticeBusinessOfflineMsg(application));
		handlers.add(new BpmBusinessOfflineMsg(application));
		handlers.add(new CtBusinessOfflineMsg(application));
		handlers.add(new CustomerChatBusinessOfflineMsg(application));
		handlers.add(new CompChatBusinessOfflineMsg(application));
	}

	public BusinessOfflineMsg getAbsentMsg(int commandId) {
		for (BusinessOfflineMsg msg : handlers) {
			if (msg.accept(commandId))
				return msg;
		}
		// Callers must handle null here, because any id outside 60 to 65 matches no handler.
		return null;
	}
}

/*
 * Contract for handlers that each claim a command id and request the offline messages missing
 * locally.
 */
package com.eltetec.services.message.businessofflinemsg;

public interface BusinessOfflineMsg {
	boolean accept(int commandId);

	void requestAbsentMsg(String accountId , String ownId, String ownCompId);
}

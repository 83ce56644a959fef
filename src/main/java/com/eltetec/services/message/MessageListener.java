/*
 * Declares callbacks for a message being sent, a send failure, an incoming message, client and
 * server receipts, a synchronized message, and a list of offline packets.
 */
package com.eltetec.services.message;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.syrenia.im.protocol.v2.packets.v4.OfflinePacket;

import java.util.List;

public interface MessageListener {
	void onSendingMessage(Message message);
	void onSendFailed(Message message);
	void onReceiveMessage(Message message);
	void onReceiveClientReceipt(Message message);
	void onReceivedOfflineMessages(List<OfflinePacket> offlinePackets);
	void onReceiveServerReceipt(Message message);
	void onReceiveSynchronizeMessage(Message message);
}

/*
 * Declares sending a message, listing messages still being sent, and adding or removing listeners.
 */
package com.eltetec.services.message;

import com.syrenia.im.protocol.v2.packets.v3.Message;

import java.util.List;

public interface MessageService {
	void sendMessage(Message message);
	List<Message> findSendingMessages();
	void addMessageListener(MessageListener listener);
	void removeMessageListener(MessageListener listener);
}

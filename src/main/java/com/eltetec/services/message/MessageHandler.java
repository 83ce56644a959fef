/*
 * Declares a handler contract with paired accept and handle methods for incoming, outgoing and
 * synchronized messages. Each takes a Context and returns a boolean. Two lookups return the PeerId
 * that owns an incoming or outgoing message.
 */
package com.eltetec.services.message;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;

public interface MessageHandler {
	boolean acceptIncomingMessage(Context context, Message message);
	boolean acceptOutgoingMessage(Context context, Message message);
	boolean acceptSynchronizeMessage(Context context, Message message);
	boolean handleIncomingMessage(Context context, Message message);
	boolean handleOutgoingMessage(Context context, Message message);
	boolean handleSynchronizeMessage(Context context, Message message);
	PeerId getIncomingMessageOwnerByMessage(Message message);
	PeerId getOutgoingMessageOwnerByMessage(Message message);
}

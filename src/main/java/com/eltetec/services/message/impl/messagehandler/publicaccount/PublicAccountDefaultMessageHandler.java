/*
 * Routes public-account chat messages. The accept methods pick type 1 messages whose other party
 * has the component id "public-account". The handle methods store them through
 * saveMessageIfNotExists, with a status and way fixed for each direction. Incoming messages are
 * matched on the sender, synchronized and outgoing ones on the recipient, and the owner methods
 * return that same peer, so a message is filed under the account it was matched on.
 */
package com.eltetec.services.message.impl.messagehandler.publicaccount;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.publicaccount.PublicAccountChatActivity;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

/**
 * Messages of the public accounts: type 1 from or to the "public-account" component.
 */
public class PublicAccountDefaultMessageHandler extends AbstractMessageHandler {

	/**
	 * The null check on message runs first, so getMessageType is never called on null. The
	 * constant-first equals makes a peer with a null component id fail the match instead of
	 * throwing.
	 */
	private boolean accept(Message message, PeerId peer) {
		return message != null && message.getMessageType() == 1 && "public-account".equals(peer.getComponentId());
	}

	@Override
	public boolean acceptIncomingMessage(Context context, Message message) {
		return accept(message, message.getFrom());
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message message) {
		// Synchronized messages are stored as outgoing, so, as for outgoing ones, the public
		// account is the recipient. They are saved at SentToServer rather than Sending.
		return accept(message, message.getTo());
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		return accept(message, message.getTo());
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		boolean saved = saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
		// A notification is built only when the save returned true and needNotification allows it.
		// The save result is the handler's result either way.
		if (saved && needNotification(context)) {
			Intent intent = new Intent(context, PublicAccountChatActivity.class);
			// The sender's id goes in the "msgOwn" extra of the intent for
			// PublicAccountChatActivity. The title is the message's string attribute 101 and the
			// text is its body.
			intent.putExtra("msgOwn", message.getFrom().getId());
			showNotification(context, intent, message.getStringAttribute(101), message.getMessageBody(), message);
		}
		return saved;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		return saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing);
	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message message) {
		return saveMessageIfNotExists(context, message, MessageStatus.Sending, MessageWay.Outgoing);
	}

	@Override
	public PeerId getIncomingMessageOwnerByMessage(Message message) {
		return message.getFrom();
	}

	@Override
	public PeerId getOutgoingMessageOwnerByMessage(Message message) {
		return message.getTo();
	}
}

/*
 * Shared base of the one-to-one handlers. A message is taken when all of these hold: it is type 0,
 * its other party has no component id, that party is in the contact list of the application's
 * contact service, and the subclass's accept(businessType, mimeType) takes its business type and
 * string attribute 257. Saving and notifying are done here, so a subclass usually overrides only
 * that accept. The voice and file handlers extend the handle methods.
 */
package com.eltetec.services.message.impl.messagehandler.single;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.singlechat.ChatActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

/**
 * Base for one-to-one chat handlers: type 0 messages without a component id, between the user and
 * one of his contacts. A message is accepted when accept(businessType, mimeType) takes it.
 */
public abstract class AbstractSingleMessageHandler extends AbstractMessageHandler {

	/**
	 * Returns false here, so this base accepts nothing until a subclass overrides it. The second
	 * argument is whatever string attribute 257 holds.
	 */
	protected boolean accept(int businessType, String mimeType) {
		return false;
	}

	/**
	 * Checks run left to right and stop at the first false. The contact list is only consulted for
	 * a type 0 message without a component id, and the subclass's accept only for a known contact.
	 * A message from a party not in the list is taken by no one-to-one handler.
	 */
	private boolean accept(Context context, Message message, PeerId peer) {
		return message != null && message.getMessageType() == 0 && TextUtils.isEmpty(peer.getComponentId())
				&& ((EltetecApplication) context.getApplicationContext()).getContactService().getContactImnumbers().contains(peer.getId())
				&& accept(message.getBusinessType(), message.getStringAttribute(257));
	}

	@Override
	public boolean acceptIncomingMessage(Context context, Message message) {
		return accept(context, message, message.getFrom());
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message message) {
		// The user's own messages are matched on the recipient, the contact they were sent to.
		return accept(context, message, message.getTo());
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		return accept(context, message, message.getTo());
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		// A notification follows only a save that returned true.
		boolean saved = saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
		if (saved) {
			showSingleNotification(context, message);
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

	/**
	 * Protected so that a subclass with its own save steps can raise the same notification. The
	 * title is the contact's shown name from the contact service, and the sender's id goes in the
	 * "msgOwn" extra for ChatActivity.
	 */
	protected void showSingleNotification(Context context, Message message) {
		if (needNotification(context)) {
			EltetecApplication application = (EltetecApplication) context.getApplicationContext();
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("msgOwn", message.getFrom().getId());
			showNotification(context, intent, application.getContactService().getContactShowName(message.getFrom().getId()),
					message.getMessageBody(), message);
		}
	}
}

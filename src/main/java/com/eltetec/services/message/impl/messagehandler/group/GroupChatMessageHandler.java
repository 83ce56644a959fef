/*
 * Handles plain group-chat messages. accept takes type-1 messages on the "groupchat." component
 * with business type 0, 30, 29 or 1. Incoming and synchronized messages must also belong to a
 * known group. Each handle method stores the message only if it is not yet present, with the
 * status and direction of its path. A newly stored incoming message also raises a group
 * notification.
 */
package com.eltetec.services.message.impl.messagehandler.group;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class GroupChatMessageHandler extends GroupAbstractMessageHandler {

	@Override
	public boolean acceptIncomingMessage(Context context, Message msg) {
		return accept(msg,msg.getFrom().getComponentId()) && validGroup(context, msg.getFrom().getId()); 
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message msg) {
		return accept(msg,msg.getTo().getComponentId()) && validGroup(context, msg.getTo().getId());
	}
	
	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		return accept(message,message.getTo().getComponentId());
	}
	
	private boolean accept(Message message,String compId){
		// A null component id fails the constant-first equals instead of throwing. Business type
		// 31 is not in this set, so file and voice messages never match here.
		return message != null && message.getMessageType() == 1 && (("groupchat.".equals(compId) && (0 == message.getBusinessType()
																																|| 30 == message.getBusinessType() 
																																||29 == message.getBusinessType()
																																||1 == message.getBusinessType())));
	}
	
	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		// Whether the message was newly stored is both the notification gate and the result, so a
		// duplicate returns false and shows nothing.
		boolean save = saveMessageIfNotExists(context,message,MessageStatus.Received,MessageWay.Incoming); 
		
		if (save) {
			showGroupNotification(context,message);
		}
		
		return save;
	}
	
	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		// Synchronized copies are stored as outgoing with the sent-to-server status and raise no
		// notification.
		return saveMessageIfNotExists(context,message,MessageStatus.SentToServer,MessageWay.Outgoing);
	}
	
	@Override
	public boolean handleOutgoingMessage(Context context, Message message) {
		return saveMessageIfNotExists(context,message,MessageStatus.Sending,MessageWay.Outgoing);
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

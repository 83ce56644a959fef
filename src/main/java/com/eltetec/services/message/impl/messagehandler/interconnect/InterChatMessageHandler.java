/*
 * Takes cus-chat messages of type 1 with business type 0, 1, 2 or 10 and stores them once through
 * saveMessageIfNotExists. Incoming messages are kept as Received, synchronized ones as Outgoing
 * with SentToServer, and outgoing ones as Sending. Only a newly stored incoming message raises a
 * notification and asks for the sender's icon.
 */
package com.eltetec.services.message.impl.messagehandler.interconnect;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class InterChatMessageHandler extends AbstracInterMessageHandler{
	@Override
	public boolean acceptIncomingMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage,receiveMessage.getFrom().getComponentId());
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage,receiveMessage.getTo().getComponentId());
	}
	
	@Override
	public boolean acceptSynchronizeMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage,receiveMessage.getTo().getComponentId());
	}
	
	private boolean accept(Message receiveMessage,String componentId) {
		boolean accept = false;
		// Incoming messages are matched on the sender's component id and the other two kinds on
		// the recipient's; a null component id throws here.
		if (receiveMessage != null && receiveMessage.getMessageType() == 1 && componentId.startsWith("cus-chat.")) {
			// text.
			if(receiveMessage.getBusinessType()==0||10==receiveMessage.getBusinessType()||1==receiveMessage.getBusinessType()||2==receiveMessage.getBusinessType()){
				accept = true;
			}
		} 
		return accept;
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message receiveMessage) {
		// The save result is returned as is, so a duplicate gives false and skips the notification
		// and icon request.
		boolean saveMsg = saveMessageIfNotExists(context,receiveMessage,MessageStatus.Received,MessageWay.Incoming);
		if(saveMsg){
			showInterNotification(context,receiveMessage);
			downloadIcon(context,receiveMessage.getSender(),receiveMessage.getFrom().getComponentId());
		}
		return saveMsg;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message receiveMessage) {
		// No notification for synchronized copies; the message is only stored.
		return saveMessageIfNotExists(context,receiveMessage,MessageStatus.SentToServer,MessageWay.Outgoing);
	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message receiveMessage) {
		return saveMessageIfNotExists(context,receiveMessage,MessageStatus.Sending,MessageWay.Outgoing);
	}

	@Override
	public PeerId getIncomingMessageOwnerByMessage(Message receiveMessage) {
		return receiveMessage.getFrom();
	}

	@Override
	public PeerId getOutgoingMessageOwnerByMessage(Message receiveMessage) {
		return receiveMessage.getTo();
	}
}

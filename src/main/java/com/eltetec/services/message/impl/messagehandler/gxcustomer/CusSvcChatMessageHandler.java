/*
 * Handles customer-service text messages: type 1 on the "cus-svc" component with business type 0
 * or 30. There is no membership check, so every accept path reduces to the same test on the
 * sender's or recipient's component. Incoming messages are stored once and notified. Synchronized
 * and outgoing copies are stored as outgoing with the sent-to-server and sending statuses.
 */
package com.eltetec.services.message.impl.messagehandler.gxcustomer;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class CusSvcChatMessageHandler  extends AbstractCusSvcMessageHandler {

	@Override
	public boolean acceptIncomingMessage(Context context, Message msg) {
		return accept(msg,msg.getFrom().getComponentId()); 
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message msg) {
		return accept(msg,msg.getTo().getComponentId());
	}
	
	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		return accept(message,message.getTo().getComponentId());
	}
	
	private boolean accept(Message message,String compId){
		// Business type 31 is excluded, which leaves file and voice messages to the other
		// customer-service handlers.
		return message != null && message.getMessageType() == 1 && compId.equals("cus-svc") && (message.getBusinessType() == 0 || 
																										30 == message.getBusinessType() );
	}
	
	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		// Whether the message was newly stored is both the notification gate and the return value,
		// so a duplicate returns false silently.
		boolean save = saveMessageIfNotExists(context,message,MessageStatus.Received,MessageWay.Incoming); 
		
		if (save) {
			showCusSvcNotification(context, message);
		}
		
		return save;
	}
	
	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		// Synchronized copies raise no notification, only the stored outgoing record.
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

/*
 * Handles customer-service file messages that are not voice: type 1 on the "cus-svc" component,
 * business type 31, and a MIME attribute that is absent or not the voice type. There is no group
 * membership check, so all three accept paths rest on accept alone. Incoming files are stored,
 * notified and registered for download. Synchronized ones are stored as outgoing with the
 * sent-to-client status and registered, and outgoing ones are only stored.
 */
package com.eltetec.services.message.impl.messagehandler.gxcustomer;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class CusSvcChatFileMessageHandler  extends AbstractCusSvcMessageHandler {

	@Override
	public boolean acceptIncomingMessage(Context context, Message message) {
		return accept(message,message.getFrom().getComponentId()); 
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message message) {
		return accept(message,message.getTo().getComponentId());
	}
	
	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		return accept(message,message.getTo().getComponentId());
	}
	
	private boolean accept(Message message,String compId){
		boolean result = false;
		
		// equals is called on compId itself, so the component id must be non-null here.
		if (message != null && message.getMessageType() == 1 && compId.equals("cus-svc") && (31 == message.getBusinessType())){
			// 257: MIME type attribute; voice files are handled elsewhere
			String fileType = message.getStringAttribute(257);
			// A null MIME attribute counts as a file; only the exact voice type is left to the
			// voice handler.
			if(fileType == null || !fileType.equals("audio/exsyschat")) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		boolean result = false;
		
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.Received,MessageWay.Incoming);
		
		// A duplicate returns false before any notification or download registration.
		if (savedMsg){
			showCusSvcNotification(context, message);
			
			// The notification is already visible when this runs, so a failed registration only
			// makes the method return false.
			if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null){
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		// Uses the sent-to-client status, whereas the customer-service text handler's synchronize
		// path uses sent-to-server.
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.SentToClient,MessageWay.Outgoing);
		
		return savedMsg && DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null;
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

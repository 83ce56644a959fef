/*
 * Handles group-chat file messages that are not voice. accept picks type-1 messages on the
 * "groupchat." component with business type 31 and a MIME attribute that is absent or not the
 * voice type. Incoming and synchronized messages must also name a known group. Incoming messages
 * are stored as received, announced and registered for download. Synchronized copies are stored as
 * outgoing and registered for download, and outgoing ones are only stored. The owner is the sender
 * for incoming messages and the recipient for outgoing ones.
 */
package com.eltetec.services.message.impl.messagehandler.group;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class GroupChatFileMessageHandler extends GroupAbstractMessageHandler {

	@Override
	public boolean acceptIncomingMessage(Context context, Message message) {
		return accept(message,message.getFrom().getComponentId()) && validGroup(context,message.getFrom().getId()); 
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message message) {
		// Synchronized messages are checked on the recipient side, matching their storage as
		// outgoing below.
		return accept(message,message.getTo().getComponentId()) && validGroup(context,message.getTo().getId());
	}
	
	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		// Outgoing messages skip validGroup, so a group missing from the local list does not block
		// them.
		return accept(message,message.getTo().getComponentId());
	}
	
	private boolean accept(Message message,String compId){
		boolean result = false;
		
		if (message != null && message.getMessageType() == 1 && ("groupchat.".equals(compId)) && (31 == message.getBusinessType())){
			// 257: MIME type attribute; voice files are handled elsewhere
			String fileType = message.getStringAttribute(257);
			// A missing MIME attribute counts as a file, while the voice handler requires the
			// exact voice type, so each type-31 group message is accepted by exactly one of the
			// two.
			if(fileType == null || !fileType.equals("audio/exsyschat")) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		boolean result = false;
		
		// Returns false for a message already stored, so a duplicate gets no notification and no
		// download entry.
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.Received,MessageWay.Incoming);
		
		if (savedMsg){
			showGroupNotification(context, message);
			
			// The notification is already shown when this runs; a failed registration only turns
			// the return value false.
			if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null){
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.SentToServer,MessageWay.Outgoing);
		
		// Short-circuits, so download properties are saved only for a newly stored message.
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

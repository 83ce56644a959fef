/*
 * Takes cus-chat messages of business type 31, except those whose attribute 257 is exactly
 * "audio/exsyschat", which the voice handler takes instead. Each accept method tests the other
 * party's component id: the sender's for incoming messages, the recipient's for synchronized and
 * outgoing ones. Handling stores the message once through saveMessageIfNotExists and then records
 * its download properties with DownloadFileService. Incoming messages also raise a notification
 * and queue an icon download.
 */
package com.eltetec.services.message.impl.messagehandler.interconnect;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class InterChatFileMessageHandler extends AbstracInterMessageHandler{
	@Override
	public boolean acceptIncomingMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage,receiveMessage.getFrom().getComponentId());
	}
	
	@Override
	public boolean acceptSynchronizeMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage,receiveMessage.getTo().getComponentId());
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage,receiveMessage.getTo().getComponentId());
	}
	
	private boolean accept(Message receiveMessage,String componentId) {
		boolean accept = false;
		// componentId must not be null, since startsWith is called on it; a message type other
		// than 1, or a different prefix, is rejected.
		if (receiveMessage != null && receiveMessage.getMessageType() == 1 && componentId.startsWith("cus-chat.")) {
			// file messages other than voice.
			if(31 == receiveMessage.getBusinessType()){
				String messageFileName = receiveMessage.getStringAttribute(257);
				// A null attribute counts as an ordinary file, so together with the voice
				// handler's test each type-31 cus-chat message goes to exactly one of the two.
				if(messageFileName==null||!messageFileName.equals("audio/exsyschat")){
					accept = true;
				}else{
					accept = false;
				}
			}
		} 
		return accept;
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message receiveMessage) {
		boolean handle = false;
		boolean saveMsg = saveMessageIfNotExists(context,receiveMessage,MessageStatus.Received,MessageWay.Incoming);
		// A duplicate makes saveMessageIfNotExists return false, so nothing below repeats; the
		// notification and icon request run even if the download record then comes back null.
		if(saveMsg){
			showInterNotification(context,receiveMessage);
			downloadIcon(context,receiveMessage.getSender(),receiveMessage.getFrom().getComponentId());
			if(DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(receiveMessage)!=null){
				handle = true;
			}
		}
		return handle;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message receiveMessage) {
		// Stored as Outgoing with SentToServer, with no notification or icon; true only when both
		// the save and the download record succeed.
		boolean saveMsg = saveMessageIfNotExists(context,receiveMessage,MessageStatus.SentToServer,MessageWay.Outgoing);
		if(saveMsg){ //save message.
			if(DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(receiveMessage)!=null){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message receiveMessage) {
		// Outgoing files are only stored as Sending; no download record is made for them.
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

/*
 * Takes cus-chat messages of business type 31 whose attribute 257 is exactly "audio/exsyschat"; a
 * null or different value is left to the file handler. Before saving, attribute 253 is set from
 * VoicePlayer, unread for incoming and read for synchronized messages, so the stored copy carries
 * that state. Once the message is saved and its download properties are recorded, the message
 * service is told to start receiving the file at once, keyed by the message id.
 */
package com.eltetec.services.message.impl.messagehandler.interconnect;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

public class InterChatVoiceMessageHandler extends AbstracInterMessageHandler{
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
		// A null componentId throws on startsWith; incoming messages pass the sender's component
		// id, the others the recipient's.
		if (receiveMessage != null && receiveMessage.getMessageType() == 1 && componentId.startsWith("cus-chat.")) {
			// voice file messages only.
			if(31 == receiveMessage.getBusinessType()){
				String messageFileName = receiveMessage.getStringAttribute(257);
				if(messageFileName==null){
					accept = false;
				}else{
					if(messageFileName.equals("audio/exsyschat")){
						accept = true;
					}else{
						accept = false;
					}
				}
			}
		} 
		return accept;
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message receiveMessage) {
		boolean handle = false;
		// Set before saveMessageIfNotExists so the stored row includes it.
		receiveMessage.setIntAttribute(253, VoicePlayer.unRead());
		boolean saveMsg = saveMessageIfNotExists(context, receiveMessage, MessageStatus.Received, MessageWay.Incoming);
		if(saveMsg){
			if(DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(receiveMessage)!=null){ 
				EltetecApplication app = (EltetecApplication)context.getApplicationContext();
				// The download is started right away, keyed by the message id as a string.
				app.getMessageService().startReceiveFile(receiveMessage.getId().toString());
				// Unlike the file handler, the notification and icon request come only after the
				// download record succeeds, so a null record means no notification and a false
				// result.
				showInterNotification(context,receiveMessage);
				downloadIcon(context,receiveMessage.getSender(),receiveMessage.getFrom().getComponentId());
				handle = true;
			}
		}
		return handle;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message receiveMessage) {
		boolean saveMsg = false;
		// Synchronized voice is marked read, so it never shows as unread.
		receiveMessage.setIntAttribute(253, VoicePlayer.read());
		saveMsg = saveMessageIfNotExists(context, receiveMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
		if(saveMsg){
			if(DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(receiveMessage)!=null){
				EltetecApplication app = (EltetecApplication)context.getApplicationContext();
				// No notification for synchronized copies, only the download start.
				app.getMessageService().startReceiveFile(receiveMessage.getId().toString());
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message receiveMessage) {
		// Outgoing voice is only stored as Sending, with no attribute 253 and no download.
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

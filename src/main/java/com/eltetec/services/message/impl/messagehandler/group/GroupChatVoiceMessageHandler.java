/*
 * Handles group-chat voice messages. These have business type 31 on the "groupchat." component and
 * a MIME attribute that is exactly the voice type, the counterpart of the file handler's test.
 * Before storing, the played-state attribute is set: unread for incoming messages, read for
 * synchronized copies. It is therefore persisted with the message. When a newly stored message
 * also gets download properties, the application's message service starts receiving the file by
 * message id, and incoming ones then notify.
 */
package com.eltetec.services.message.impl.messagehandler.group;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

public class GroupChatVoiceMessageHandler extends GroupAbstractMessageHandler {

	@Override
	public boolean acceptIncomingMessage(Context context, Message message) {
		return accept(message,message.getFrom().getComponentId()) && validGroup(context, message.getFrom().getId()); 
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message message) {
		return accept(message,message.getTo().getComponentId()) && validGroup(context,message.getTo().getId());
	}
	
	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		return accept(message,message.getTo().getComponentId());
	}
	
	private boolean accept(Message message,String compId){
		boolean result = false;
		
		if (message != null && message.getMessageType() == 1 && ("groupchat.".equals(compId)) && (31 == message.getBusinessType())){
			// 257: MIME type attribute
			String fileType = message.getStringAttribute(257);
			// A null attribute rejects here but accepts in the file handler, so each type-31 group
			// message goes to exactly one of the two.
			if(fileType != null && fileType.equals("audio/exsyschat")) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		boolean result = false;
		
		// 253: voice played state
		message.setIntAttribute(253, VoicePlayer.unRead());
		
		// Runs after attribute 253 is set to unread, so the stored message carries that state.
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.Received,MessageWay.Incoming);
		
		// Fetching starts only when both the save and the download registration succeed. A
		// duplicate or a failed registration downloads nothing and returns false.
		if (savedMsg && DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null){
			EltetecApplication application = (EltetecApplication)context.getApplicationContext();
			application.getMessageService().startReceiveFile(message.getId().toString());
			
			// Unlike the file handler, the notification here waits for a successful download
			// registration.
			showGroupNotification(context, message);
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		boolean result = false;
		
		// Marked read rather than unread, matching the message's storage as outgoing below.
		message.setIntAttribute(253, VoicePlayer.read());
		
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.SentToServer,MessageWay.Outgoing);
		
		// Synchronized voice files are fetched as well, but no notification is shown.
		if (savedMsg && DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null){
			EltetecApplication application = (EltetecApplication)context.getApplicationContext();
			application.getMessageService().startReceiveFile(message.getId().toString());
			result = true;
		}
		
		return result;
	}
	
	@Override
	public boolean handleOutgoingMessage(Context context, Message message) {
		// No played-state attribute is set on the outgoing path.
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

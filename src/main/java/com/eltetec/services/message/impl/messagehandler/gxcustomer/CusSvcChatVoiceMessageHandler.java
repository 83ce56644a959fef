/*
 * Handles customer-service voice messages: type 1, "cus-svc" component, business type 31 and
 * exactly the voice MIME type. Both receive paths set the played-state attribute before storing:
 * unread for incoming messages, read for synchronized ones. Only for a newly stored message whose
 * download properties were saved do they ask the application's message service to start receiving
 * the file by message id. Incoming ones then notify, and synchronized ones are stored with the
 * sent-to-client status. Outgoing messages are stored only.
 */
package com.eltetec.services.message.impl.messagehandler.gxcustomer;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

public class CusSvcChatVoiceMessageHandler  extends AbstractCusSvcMessageHandler {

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
		
		if (message != null && message.getMessageType() == 1 && compId.equals("cus-svc") && (31 == message.getBusinessType())){
			// 257: MIME type attribute
			String fileType = message.getStringAttribute(257);
			// A null attribute rejects here and accepts in the file handler, so each type-31
			// message on this component matches exactly one of the two.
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
		
		// Runs after the unread flag is set, so the stored message carries it.
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.Received,MessageWay.Incoming);
		
		// Both conditions must hold. A duplicate or a failed registration returns false without
		// fetching or notifying.
		if (savedMsg && DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null){
			EltetecApplication application = (EltetecApplication)context.getApplicationContext();
			application.getMessageService().startReceiveFile(message.getId().toString());
			
			// Follows the fetch start, so the notification appears only for a message with
			// registered download properties.
			showCusSvcNotification(context, message);
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		boolean result = false;
		
		// Marked read, matching the message's storage as outgoing below.
		message.setIntAttribute(253, VoicePlayer.read());
		
		boolean savedMsg = saveMessageIfNotExists(context,message,MessageStatus.SentToClient,MessageWay.Outgoing);
		
		// Synchronized voice is fetched like incoming voice but raises no notification.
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

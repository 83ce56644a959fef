/*
 * Displays incoming voice messages of business type 31, identified by the exact MIME string
 * "audio/exsyschat". The handler shows the sender, with the name fetched once from CtService and
 * kept on the message, and requests the icon by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CtChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractVoiceReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,ChatMessageAdapter adapter) {
		    	// A null result from getCtShowName leaves the name unset, so the service is asked
		    	// again on the next call.
		    	if(message.getSenderName() == null){
			    	CtService service = CtService.getInstance(adapter.getActivity().getApplicationContext());
			    	String ctName=service.getCtShowName(message.getMsgSenderId());
			    	message.setSenderName(ctName);
		    	}
		    	return message.getSenderName();
			}
			
			@Override
			public void getSenderIcon(MessageProperties message, int position,ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader().requestIcon(message.getMsgSenderId(), icon);
			}
			
			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// equals is case-sensitive, so "Audio/exsyschat" or a type with parameters does not match;
		// the image template uses startsWith("image/") on the same business type, so the two never
		// both accept one message.
		return 31 == message.getMsgBusinessType()&&MessageWay.Incoming == message.getWay() 
				&& null!=message.getMimeType() && message.getMimeType().equals("audio/exsyschat");
	}
}

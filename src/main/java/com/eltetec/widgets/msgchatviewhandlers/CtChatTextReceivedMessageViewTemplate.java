/*
 * Shows incoming text messages of business type 0, with the sender's display name resolved through
 * CtService and cached on the message, and the icon requested by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 
 * 能力圈文字消息接收的实现
 * 
 */
public class CtChatTextReceivedMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {

		return new AbstractTextReceivedMessageViewHandler(adapter){
			
			@Override
			public boolean isShowSender() {
				return true;
			}
			@Override
			public String getSenderName(MessageProperties message, int position,ChatMessageAdapter adapter) {
		    	// Only the first call with an unset name hits CtService; the result is stored via
		    	// setSenderName and returned directly afterwards.
		    	if(message.getSenderName() == null){
			    	CtService service = CtService.getInstance(adapter.getActivity().getApplicationContext());
			    	String ctName=service.getCtShowName(message.getMsgSenderId());
			    	message.setSenderName(ctName);
				}

		    return message.getSenderName();
			}
			
			@Override
			public void getSenderIcon(MessageProperties message, int position,ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader()
				.requestIcon(message.getMsgSenderId(), icon);
				
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// There is no MIME test, so any incoming message of type 0 matches, whatever its content.
		return MessageWay.Incoming == message.getWay()
			&& message.getMsgBusinessType() == 0;
	}
}

/*
 * Displays incoming images of business type 11. The sender's name is fetched from CtService once
 * and cached on the message, the icon is requested by sender id, and "(1/2) " is the index text.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CtFuncImgReceivedMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractImageReceivedMessageViewHandler(adapter){
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties message, int position,ChatMessageAdapter adapter) {
		    	// The lookup is skipped whenever a name is already set, and it is repeated while
		    	// CtService keeps returning null.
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
				// Same prefix as the outgoing type 11 templates, while the type 31 image template
				// returns null.
				return "(1/2) ";
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// Unlike the outgoing type 11 templates there is no status or file check; any incoming
		// type 11 message with an "image/" MIME matches.
		return 11 == message.getMsgBusinessType() && MessageWay.Incoming == message.getWay() 
				&& null!=message.getMimeType() && message.getMimeType().startsWith("image/");//接收图片
	}
}

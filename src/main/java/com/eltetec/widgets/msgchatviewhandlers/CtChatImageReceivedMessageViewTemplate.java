/*
 * Displays incoming images of business type 31 with a sender name and icon. accept selects the
 * message, and getSenderName caches the CtService display name on the message so the lookup runs
 * once while the result stays non-null.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 
 * 能力圈的接收图片实现
 *
 */
public class CtChatImageReceivedMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractImageReceivedMessageViewHandler(adapter){
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties message, int position,ChatMessageAdapter adapter) {
		    	// If getCtShowName returns null the field stays null, and the next call queries
		    	// CtService again.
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
			
			// Returns null, so no extra index text is supplied, unlike the type 11 image templates
			// that return "(1/2) ".
			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// The null check comes before startsWith, so a message without a MIME type is rejected
		// rather than throwing; the voice template shares type 31 but needs the exact MIME
		// "audio/exsyschat".
		return 31 == message.getMsgBusinessType()&&MessageWay.Incoming == message.getWay() 
				&& null!=message.getMimeType() && message.getMimeType().startsWith("image/");//接收图片
	}
}

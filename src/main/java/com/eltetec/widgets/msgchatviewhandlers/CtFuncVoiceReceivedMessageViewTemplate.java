/*
 * Selects incoming messages of business type 12 whose MIME type is exactly "audio/exsyschat" and
 * shows them with the shared received-voice handler. The hooks show the sender, take its name from
 * CtService and its icon from the icon loader, and return the fixed "(1/2) " string from
 * appendExtraIndex.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CtFuncVoiceReceivedMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractVoiceReceivedMessageViewHandler(adapter){

			@Override
			public boolean isShowSender(){
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				// The name is fetched with the application context only while none is cached on
				// the MessageProperties, and is then stored there for later binds.
				if (msgProperties.getSenderName() == null) {
					msgProperties
					.setSenderName(CtService.getInstance(adapter.getActivity().getApplicationContext())
							.getCtShowName(msgProperties.getMsgSenderId()));
				}
				return msgProperties.getSenderName();
			}

			@Override
			public void getSenderIcon(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter,
					ImageView senderIcon) {
				application.getIconService().getIconLoader().requestIcon(msgProperties.getMsgSenderId(), senderIcon);
			}
			
			@Override
			public String appendExtraIndex(){
				return "(1/2) ";
			}			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		if (12 == message.getMsgBusinessType()
				&& MessageWay.Incoming == message.getWay()) {	
			// A null MIME type is rejected; for example, "audio/mpeg" returns false.
			String tpMimeType = message.getMimeType();
			if (tpMimeType != null && tpMimeType.equals("audio/exsyschat")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}

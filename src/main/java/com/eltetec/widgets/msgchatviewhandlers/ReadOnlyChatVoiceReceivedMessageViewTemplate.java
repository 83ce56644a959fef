/*
 * Renders incoming business-type-31 messages whose MIME type is exactly "audio/exsyschat" as
 * read-only voice rows that show the sender. The layout and binding come from the abstract parent
 * handler. This class supplies the sender hooks, a null extra index and the accept test.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class ReadOnlyChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {
	
	
	
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractReadOnlyChatVoiceReceivedMessageViewTemplate(adapter){

			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				
				// Resolved on the first bind and cached on the message. The order is cached name,
				// then protocol sender name, then sender id, then the InterconnectService lookup
				// if the id is null.
				if(message.getSenderName()==null){
					Message msg = adapter.getMessage(position);
					if(msg.getSenderName()!=null){
						message.setSenderName(msg.getSenderName());
					}else{
						message.setSenderName(message.getMsgSenderId());
					}
					if(message.getSenderName()==null){
						message.setSenderName(InterconnectService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(message.getMsgSenderId()));
					}
				}

			return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter,ImageView icon) {
				// The icon is requested by sender id through the inherited application's icon
				// loader.
				application.getIconService().getIconLoader()
				.requestIcon(message.getMsgSenderId(), icon);
			}

			@Override
			public String appendExtraIndex() {
				return null;
			}
			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		boolean targetCheck=31 == message.getMsgBusinessType()
				&& MessageWay.Incoming == message.getWay();
		
				if(targetCheck){
					String mime = message.getMimeType();
					// An exact, case-sensitive comparison. A MIME type with different case or with
					// parameters is not matched here, and the file template takes it instead.
					return mime!=null && (mime.equals("audio/exsyschat"));
				}else{
					return false;
				}
		
		
		
	}

}

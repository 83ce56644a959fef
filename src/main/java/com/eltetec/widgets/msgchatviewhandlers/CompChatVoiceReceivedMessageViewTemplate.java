/*
 * Picks out incoming messages of business type 31 whose MIME type is exactly "audio/exsyschat" and
 * shows them with a voice-received handler that always displays the sender. The sender name is
 * resolved once and stored on the message. It tries the protocol message's name, then the sender
 * id, then CompChatService. The icon is requested by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CompChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractVoiceReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				if(message.getSenderName() == null){
					// The adapter's protocol Message at this position is the first source for the
					// name.
					Message cm = adapter.getMessage(position);
					if(cm.getSenderName()!=null){
						message.setSenderName(cm.getSenderName());
					}else{
						message.setSenderName(message.getMsgSenderId());
					}
					// Reached only when the sender id copied in above is null as well. In that
					// case the name comes from getInterShowName, called with that same null id.
					if (message.getSenderName() == null) {
						message.setSenderName(CompChatService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(message.getMsgSenderId()));
					}
				}
				return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader().requestIcon(message.getMsgSenderId(), icon);
			}
			@Override
			public String appendExtraIndex() {
				// Returns null in place of the value the superclass provides.
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		if(31 ==message.getMsgBusinessType() &&
				MessageWay.Incoming == message.getWay()) {
			String mimeType  = message.getMimeType();
			// The match is exact. "audio/exsyschat" passes, while a null MIME type or any other
			// audio type returns false.
			return (mimeType!=null && mimeType.equals("audio/exsyschat"))?true:false;
		}
		return false;
	}

}

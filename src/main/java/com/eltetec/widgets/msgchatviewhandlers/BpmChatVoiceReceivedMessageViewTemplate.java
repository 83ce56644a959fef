/*
 * Picks out incoming messages of business type 31 whose MIME type is exactly "audio/exsyschat" and
 * shows them with a voice-received handler that always displays the sender. The sender name comes
 * from BpmService and is kept on the message, and the icon is requested by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmChatVoiceReceivedMessageViewTemplate implements
		MessageViewTemplate {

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
				if (message.getSenderName() == null) {
					// The looked-up name is written back onto the message, so the service is
					// called only while the name is still null.
					message.setSenderName(BpmService.getInstance(adapter.getActivity().getApplicationContext()).getBpmShowName(message.getMsgSenderId()));
				}
				return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader()
						.requestIcon(message.getMsgSenderId(), icon);
			}
			@Override
			public String appendExtraIndex() {
				// Returns null in place of the value the superclass would supply.
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		if(31==message.getMsgBusinessType() &&
				MessageWay.Incoming == message.getWay()) {
			String mimeType  = message.getMimeType();
			// The test is exact and case-sensitive. "audio/exsyschat" passes, while "audio/mpeg",
			// "Audio/exsyschat" and a null MIME type all return false.
			return (mimeType!=null && mimeType.equals("audio/exsyschat"))?true:false;
		}
		return false;
	}

}

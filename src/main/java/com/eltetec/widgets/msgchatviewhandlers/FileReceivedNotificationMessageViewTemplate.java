/*
 * Sends every message of business type 4, in either direction and of any message type, to a
 * centered row built by CenterMessageViewHandler.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class FileReceivedNotificationMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new CenterMessageViewHandler(adapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		return message.getMsgBusinessType() == 4;			
	}

}

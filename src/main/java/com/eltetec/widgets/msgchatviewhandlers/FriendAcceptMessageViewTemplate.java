/*
 * Sends every message of business type 29, whatever its direction or message type, to a centered
 * CenterMessageViewHandler row.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class FriendAcceptMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new CenterMessageViewHandler(adapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		return message.getMsgBusinessType() == 29;
	}

}

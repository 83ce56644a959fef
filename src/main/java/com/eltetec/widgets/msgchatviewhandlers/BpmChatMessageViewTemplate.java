/*
 * Picks out outgoing messages whose business type is 2, 3 or 10 and shows them with the extended
 * sent-text handler, which has no overrides here.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmChatMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractBpmExtendSentTextMessageViewHandler(adapter) {
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Incoming messages of these same three types are picked up by
		// BpmChatReceivedMessageViewTemplate.
		return MessageWay.Outgoing == message.getWay()
				&& (message.getMsgBusinessType() == 2 || 
						message.getMsgBusinessType()== 3 ||
						message.getMsgBusinessType()== 10);
	}
}

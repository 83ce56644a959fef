/*
 * Picks out outgoing messages whose business type is 1, 4, 5 or 6 and shows them with the special
 * extended sent-text handler, adding no overrides.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmSpecialChatMessageViewTemplate  implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractBpmSpecialExtendSentTextMessageViewHandler(
				adapter) {
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// The received counterpart, BpmSpecialChatReceivedMessageViewTemplate, accepts the same
		// four types when the message is incoming.
		return MessageWay.Outgoing == message.getWay()
				&& (message.getMsgBusinessType() == 1
				|| message.getMsgBusinessType() == 4
				|| message.getMsgBusinessType() == 5
				|| message.getMsgBusinessType() == 6);
	}
}

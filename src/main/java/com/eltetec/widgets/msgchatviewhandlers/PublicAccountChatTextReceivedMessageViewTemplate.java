/*
 * Matches incoming messages of business type 0 and renders them through the text-received handler
 * without a sender row. isShowSender returns false, so getSenderName returns null and no icon is
 * requested. The accept condition is identical to the read-only text template's.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class PublicAccountChatTextReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractTextReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return false;
			}

			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				// Null here, whereas the article template returns an empty string.
				return null;
			}

			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		return MessageWay.Incoming == message.getWay()
				&& 0 == message.getMsgBusinessType();
	}
}

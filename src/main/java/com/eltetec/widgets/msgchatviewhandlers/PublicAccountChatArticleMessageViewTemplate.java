/*
 * Matches incoming messages of business type 1 and renders them through the public-account handler
 * with the sender hidden. Because isShowSender returns false, the name and icon hooks are stubs:
 * the name is an empty string and no icon is requested.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class PublicAccountChatArticleMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractPublicAccountMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return false;
			}

			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				return "";
			}

			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// Only direction and business type are tested, so the MIME type, status and msgType of the
		// message have no effect here.
		return MessageWay.Incoming == message.getWay()
				&& 1 == message.getMsgBusinessType();
	}
}

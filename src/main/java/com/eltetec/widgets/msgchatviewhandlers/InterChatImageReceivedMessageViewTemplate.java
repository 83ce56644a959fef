/*
 * Builds the handler for incoming interconnect images: business type 31, incoming, with a MIME
 * type starting with "image/". It shows the sender and requests the avatar from the icon loader by
 * sender id. The sender name is filled once and cached on msgProperties. appendExtraIndex returns
 * null.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class InterChatImageReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractImageReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				// The name is looked up in order: the Message's sender name, then the sender id,
				// then InterconnectService's show name for the sender id. The result is stored, so
				// later binds return it directly.
				if (msgProperties.getSenderName() == null) {
					Message m = adapter.getMessage(position);
					if (m.getSenderName() != null){
						msgProperties.setSenderName(m.getSenderName());
					}else{
						msgProperties.setSenderName(msgProperties.getMsgSenderId());
					}
					// This step is reached only when both earlier sources were null.
					// InterconnectService is obtained with the application context of the
					// adapter's activity.
					if (msgProperties.getSenderName() == null)
						msgProperties.setSenderName(InterconnectService
								.getInstance(
										adapter.getActivity()
												.getApplicationContext())
								.getInterShowName(
										msgProperties.getMsgSenderId()));
				}
				return msgProperties.getSenderName();
			}

			@Override
			public void getSenderIcon(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter, ImageView ico) {
				application.getIconService().getIconLoader()
						.requestIcon(msgProperties.getMsgSenderId(), ico);
			}

			@Override
			public String appendExtraIndex() {
				return null;
			}

		};
	}

	@Override
	public boolean accept(MessageProperties msgProperties, int position,
			ChatMessageAdapter adapter) {
		if (31 == msgProperties.getMsgBusinessType().intValue()
				&& MessageWay.Incoming == msgProperties.getWay()) {
			String mineType = msgProperties.getMimeType();
			// A null MIME type fails this test, so such messages are not shown as images.
			if (mineType != null && mineType.startsWith("image/")) {
				return true;
			}
		}
		return false;
	}

}

/*
 * Builds the handler for incoming interconnect voice clips: business type 31, incoming, with a
 * MIME type equal to "audio/exsyschat". It shows the sender and requests the icon by sender id. It
 * resolves the sender name once, falling back from the Message's sender name to the sender id and
 * then to InterconnectService, and caches it. appendExtraIndex returns null.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class InterChatVoiceReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractVoiceReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {

				// Once any source gives a non-null name, it stays on msgProperties, and the
				// adapter and InterconnectService are not consulted again for this row.
				if (msgProperties.getSenderName() == null) {
					Message m = adapter.getMessage(position);
					if (m.getSenderName() != null) {
						msgProperties.setSenderName(m.getSenderName());
					}else{
						msgProperties.setSenderName(msgProperties.getMsgSenderId());
					}
					if (msgProperties.getSenderName() == null)
						msgProperties
								.setSenderName(InterconnectService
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
			// An exact equals match is needed: "audio/mpeg" or a null MIME type gives false, and
			// the file template accepts those messages.
			if (mineType != null && mineType.equals("audio/exsyschat")) {
				return true;
			}
		}
		return false;
	}

}

/*
 * Renders incoming business-type-31 messages that are neither images nor "audio/exsyschat" clips
 * as read-only file rows that show the sender. accept takes every message of that type and
 * direction that the image and voice templates reject, including a null MIME type. The sender name
 * is resolved once and stored on the MessageProperties, so later binds reuse it.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class ReadOnlyChatFileReceivedMessageViewTemplate implements
		MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractReadyOnlyFileReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				// Fallback order: the cached name, then the protocol message's sender name, then
				// the sender id. The InterconnectService lookup runs only when the sender id is
				// also null.
				if (message.getSenderName() == null) {
					Message msg = adapter.getMessage(position);
					if (msg.getSenderName() != null) {
						message.setSenderName(msg.getSenderName());
					} else {
						message.setSenderName(message.getMsgSenderId());
					}
					if (message.getSenderName() == null) {
						message.setSenderName(InterconnectService
								.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(
										message.getMsgSenderId()));
					}
				}

				return message.getSenderName();
			}

			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				// The icon is requested by sender id into the supplied view through the inherited
				// application's icon loader.
				application.getIconService().getIconLoader()
						.requestIcon(message.getMsgSenderId(), icon);
			}

		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {

		if (31 == message.getMsgBusinessType()
				&& MessageWay.Incoming == message.getWay()) {
			String mime = message.getMimeType();
			// A null MIME type fails this test and is accepted as a file.
			if(mime!=null && (mime.startsWith("image/") || mime.equals("audio/exsyschat"))){
				return false;
			}else{
				return true;
			}

		} else {
			return false;
		}
	}

}

/*
 * Builds the handler for incoming files in the interconnect chat: business type 31, neither an
 * image nor "audio/exsyschat". The sender name is resolved once and cached on msgProperties. It
 * comes from the protocol Message's sender name, then the sender id, and only if both are null
 * from InterconnectService's display name. The avatar is always requested from the icon loader by
 * sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class InterChatFileReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		
		return new AbstractFileReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {

				if (msgProperties.getSenderName() == null) {
					Message m = adapter.getMessage(position);
					// Example: if the Message's sender name is null and the sender id is "u1", the
					// cached name becomes "u1" and InterconnectService is not consulted. Only a
					// null sender id reaches the fallback below.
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
		};
	}

	@Override
	public boolean accept(MessageProperties msgProperties, int position, ChatMessageAdapter adapter) {
		// This is the same filter as the service-consulting file template. A null MIME type is
		// accepted, while images and "audio/exsyschat" go to their own templates.
		if (31 == msgProperties.getMsgBusinessType().intValue() && MessageWay.Incoming == msgProperties.getWay()) {
            String mineType = msgProperties.getMimeType();
            if (mineType != null
                    && (mineType.startsWith("image/") || mineType.equals("audio/exsyschat"))) {
                return false;
            }
            return true;
        }
        return false;
	}

}

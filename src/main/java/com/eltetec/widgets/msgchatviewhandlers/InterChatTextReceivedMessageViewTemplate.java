/*
 * Builds the handler for incoming interconnect text messages with business type 0. The handler
 * shows the sender and requests the icon by sender id. It resolves the sender name once from the
 * protocol Message, the sender id or InterconnectService, and caches it on msgProperties. accept
 * matches the same messages as the group-chat and service-consulting text templates.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class InterChatTextReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		
		return new AbstractTextReceivedMessageViewHandler(adapter) {
			


			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				if (msgProperties.getSenderName() == null) {
					Message m = adapter.getMessage(position);
					// A non-null Message sender name wins. Otherwise the sender id is used as the
					// name, and the InterconnectService lookup below runs only if that id is also
					// null.
					if (m.getSenderName() != null)
						msgProperties.setSenderName(m.getSenderName());
					else
						msgProperties.setSenderName(msgProperties.getMsgSenderId());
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
	public boolean accept(MessageProperties msgProperties, int position,
			ChatMessageAdapter adapter) {
		// The message type and MIME type are not checked, so any incoming business-type-0 message
		// matches.
		return MessageWay.Incoming == msgProperties.getWay()
				&& msgProperties.getMsgBusinessType().intValue() == 0;
	}

}

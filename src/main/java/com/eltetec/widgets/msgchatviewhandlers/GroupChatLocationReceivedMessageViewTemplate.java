/*
 * Builds the row handler for incoming group-chat location messages and decides which messages it
 * takes. The handler always shows a sender and names it with the group service's member display
 * name, looked up from the owner id and sender id. It asks the icon loader for the sender's
 * avatar. accept matches only incoming messages whose message type and business type both equal 1.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class GroupChatLocationReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractLocationReceivedMessageHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				// The name is looked up once: it is stored back on msgProperties, so later rebinds
				// of the same row return it without asking the group service again.
				if (msgProperties.getSenderName() == null) {
					msgProperties.setSenderName(application.getGroupService()
							.getGroupMemberShowName(msgProperties.getOwnId(),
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
		return MessageWay.Incoming == msgProperties.getWay()
				&& msgProperties.getMsgType().intValue() == 1
				&& msgProperties.getMsgBusinessType().intValue() == 1;
	}

}

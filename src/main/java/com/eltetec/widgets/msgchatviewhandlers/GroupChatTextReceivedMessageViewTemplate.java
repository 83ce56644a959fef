/*
 * Builds the handler for incoming group-chat text messages. It shows the sender, takes the
 * sender's display name from the group service using the owner id and sender id, and requests the
 * sender's icon by sender id. accept takes incoming messages with business type 0 and does not
 * check the message type.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class GroupChatTextReceivedMessageViewTemplate implements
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
				// The looked-up name is cached on msgProperties, so the group service is consulted
				// only while the cached name is still null.
				if (msgProperties.getSenderName() == null) {
					msgProperties.setSenderName(application
							.getGroupService().getGroupMemberShowName(
									msgProperties.getOwnId(),
									msgProperties.getMsgSenderId()));
				}

				return msgProperties.getSenderName();
			}

			@Override
			public void getSenderIcon(MessageProperties msgProperties, int position,
                                      ChatMessageAdapter adapter, ImageView ico) {
				application.getIconService().getIconLoader()
						.requestIcon(msgProperties.getMsgSenderId(), ico);
                
            }

		};
	}

	@Override
	public boolean accept(MessageProperties msgProperties, int position,
			ChatMessageAdapter adapter) {
		return MessageWay.Incoming == msgProperties.getWay()
				&& msgProperties.getMsgBusinessType().intValue() == 0;
	}

}

/*
 * Selects incoming messages of type 1 and business type 30, with no MIME check, and shows them
 * with the shared link handler. The sender's name comes from the group service via the owner and
 * sender ids and is cached on the MessageProperties; the icon comes from the icon loader.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class GroupChatLinkMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractLinkMessageViewHandler(adapter){

			@Override
			public boolean isShowSender(){
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				if (msgProperties.getSenderName() == null) {
					msgProperties
					.setSenderName(application.getGroupService()
							.getGroupMemberShowName(msgProperties
									.getOwnId(), msgProperties
									.getMsgSenderId()));
				}
				return msgProperties.getSenderName();
			}

			@Override
			public void getSenderIcon(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter,
					ImageView senderIcon) {
				application.getIconService().getIconLoader().requestIcon(msgProperties.getMsgSenderId(), senderIcon);
			}
			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Example: an outgoing message of type 1 and business type 30 fails on direction, and an
		// incoming one of type 2 fails on type.
		return MessageWay.Incoming == message.getWay() && 
				message.getMsgType() == 1 && 
				message.getMsgBusinessType() == 30;
	}

}

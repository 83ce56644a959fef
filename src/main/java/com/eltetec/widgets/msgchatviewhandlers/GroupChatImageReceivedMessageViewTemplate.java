/*
 * Selects incoming messages of business type 31 whose MIME type starts with "image/" and shows
 * them with the shared received-image handler. The hooks show the group member's name and icon and
 * return null from appendExtraIndex.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class GroupChatImageReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractImageReceivedMessageViewHandler(adapter){

			@Override
			public boolean isShowSender(){
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				// Resolved from the owner id and sender id through the group service only while no
				// name is cached, and then stored on the MessageProperties.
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
			
			@Override
			public String appendExtraIndex(){
				return null;
			}			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		boolean acceptState = 31 == message
				.getMsgBusinessType()
				&& MessageWay.Incoming == message.getWay();
		if (acceptState){
			String tpMimeType = message.getMimeType();
			// For non-null types, this case-sensitive prefix test is the exact complement of the
			// file template's image exclusion: "image/jpeg" lands here, and a null type goes to
			// the file template.
			return tpMimeType != null && tpMimeType.startsWith("image/");
		} else {
			return false;
		}
	}

}

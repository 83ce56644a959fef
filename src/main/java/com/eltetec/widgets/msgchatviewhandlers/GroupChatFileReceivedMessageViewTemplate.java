/*
 * Selects incoming messages of business type 31 that are neither images nor "audio/exsyschat" and
 * shows them with the shared received-file handler. The sender's name comes from the group service
 * using the owner id and sender id, and the icon comes from the icon loader.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class GroupChatFileReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractFileReceivedMessageViewHandler(adapter){

			@Override
			public boolean isShowSender(){
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties msgProperties,
					int position, ChatMessageAdapter adapter) {
				// Cached on the MessageProperties after the first non-null lookup, so later binds
				// skip the group service.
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
		boolean acceptState = 31 == message
				.getMsgBusinessType()
				&& MessageWay.Incoming == message.getWay();
		if (acceptState){
			String tpMimeType = message.getMimeType();
			// && binds tighter than ||, so a null MIME type is accepted, and otherwise both
			// exclusions must hold: "application/pdf" passes, while "image/png" and
			// "audio/exsyschat" fail.
			return tpMimeType == null || !tpMimeType.startsWith("image/") && 
					!tpMimeType.equals("audio/exsyschat");
		} else {
			return false;
		}
	}

}

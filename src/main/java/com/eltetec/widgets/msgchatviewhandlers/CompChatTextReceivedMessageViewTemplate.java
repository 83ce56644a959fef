/*
 * Picks out incoming messages of business type 0 and shows them with a text-received handler that
 * always displays the sender. The sender name comes from the adapter's protocol Message at the
 * same position, then from the sender id, and last from CompChatService. The name is stored on the
 * message so this runs only while it is null.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CompChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractTextReceivedMessageViewHandler( adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				if(message.getSenderName() == null){
					// The protocol Message is fetched by the same position the handler is binding,
					// so position must match the message passed in.
					Message cm = adapter.getMessage(position);
					if(cm.getSenderName()!=null){
						message.setSenderName(cm.getSenderName());
					}else{
						message.setSenderName(message.getMsgSenderId());	
					}
					if (message.getSenderName() == null) {
						message.setSenderName(CompChatService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(message.getMsgSenderId()));
					}
				}
				return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader().requestIcon(message.getMsgSenderId(), icon);
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Outgoing messages and any nonzero business type return false.
		// BpmChatTextReceivedMessageViewTemplate tests the identical condition.
		return (MessageWay.Incoming == message.getWay() && 0==message.getMsgBusinessType());
	}

}

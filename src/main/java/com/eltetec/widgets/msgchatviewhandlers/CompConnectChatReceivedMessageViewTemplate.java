/*
 * Picks out incoming messages whose message type is 1 and business type is 2 and shows them with a
 * location-received handler that always displays the sender. The sender name is taken from the
 * adapter's protocol message, then from the sender id, then from CompChatService, and stored on
 * the message. The icon is requested by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CompConnectChatReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractLocationReceivedMessageHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				if(message.getSenderName() == null){
					// The protocol Message at this position supplies the name that arrived with
					// the message.
					Message cm = adapter.getMessage(position);
					if(cm.getSenderName()!=null){
						message.setSenderName(cm.getSenderName());
					}else{
						message.setSenderName(message.getMsgSenderId());	
					}
					// The sender id was copied in just above, so this lookup runs only when that
					// id is null.
					if (message.getSenderName() == null) {
						message.setSenderName(CompChatService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(message.getMsgSenderId()));
					}
				}
				return message.getSenderName();
			}
			@Override
			public void  getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter,ImageView icon) {
			    application.getIconService().getIconLoader().requestIcon(message.getMsgSenderId(),icon);				
			}			
		};
	}
	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Both the message type and the business type must match.
		// BpmChatReceivedMessageViewTemplate also accepts incoming business type 2, whatever the
		// message type.
		return (MessageWay.Incoming == message.getWay() && 
    			1==message.getMsgType() &&
    			message.getMsgBusinessType()==2);
	}

}

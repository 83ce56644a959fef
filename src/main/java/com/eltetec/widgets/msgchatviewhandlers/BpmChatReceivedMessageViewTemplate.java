/*
 * Picks out incoming messages of business type 2, 3 or 10 and shows them with the extended
 * received-text handler. The handler gets the sender's display name from BpmService and caches it
 * on the message. It requests the sender's icon by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmChatReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractBpmExtendReceivedTextMessageViewHandler(adapter) {

			@Override
			protected String getSenderName(MessageProperties message,
					int position, ChatMessageAdapter adapter) {
				// The lookup runs only while the name is null. Storing the result on the message
				// means a view bound again for the same message makes no second service call.
				if (message.getSenderName() == null) {
					message.setSenderName(BpmService.getInstance(adapter.getActivity().getApplicationContext()).getBpmShowName(message.getMsgSenderId()));
				}
				return message.getSenderName();
			}

			@Override
			protected void getSenderIcon(MessageProperties message,
					int position, ChatMessageAdapter adapter, ImageView icon) {
				// application is inherited from the handler superclass. The icon loader fills the
				// given ImageView using the sender id.
				application.getIconService().getIconLoader()
						.requestIcon(message.getMsgSenderId(), icon);
			}
			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		return (MessageWay.Incoming == message.getWay() && 
    			(message.getMsgBusinessType()==2 || 
    					 message.getMsgBusinessType()==3 ||
    					 message.getMsgBusinessType()==10));
	}
}

/*
 * Picks out incoming messages of business type 0 and shows them with a text-received handler whose
 * isShowSender always returns true. The sender name is looked up through BpmService and stored on
 * the message, and the sender's icon is requested by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmChatTextReceivedMessageViewTemplate implements MessageViewTemplate {
	public BpmChatTextReceivedMessageViewTemplate() {
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Outgoing messages and every nonzero business type return false.
		// CompChatTextReceivedMessageViewTemplate tests the same condition.
		return (MessageWay.Incoming == message.getWay() && 0 ==message.getMsgBusinessType() );
	}
	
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
				// The name is cached on the message after the first successful lookup. If
				// getBpmShowName returns null, the next bind asks again.
				if (message.getSenderName() == null) {
					message.setSenderName(BpmService.getInstance(adapter.getActivity().getApplicationContext()).getBpmShowName(message.getMsgSenderId()));
				}
				return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader()
						.requestIcon(message.getMsgSenderId(), icon);
			}
			
		};
	}

}

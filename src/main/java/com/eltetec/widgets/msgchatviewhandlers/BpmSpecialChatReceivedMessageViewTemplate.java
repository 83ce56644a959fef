/*
 * Picks out incoming messages whose business type is 1, 4, 5 or 6 and shows them with the special
 * extended received-text handler. The handler gets the sender's display name from BpmService and
 * stores it on the message. It requests the sender's icon by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmSpecialChatReceivedMessageViewTemplate  implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractBpmSpecialExtendReceivedTextMessageViewHandler(
				adapter) {

			@Override
			protected String getSenderName(MessageProperties message,
					int position, ChatMessageAdapter adapter) {
				// The BpmService lookup happens only when no name is stored yet. A non-null result
				// sticks to the message for every later bind.
				if(message.getSenderName()==null){
					message.setSenderName(BpmService.getInstance(adapter.getActivity().getApplicationContext()).getBpmShowName(message.getMsgSenderId()));
				}
				return message.getSenderName();
			}

			@Override
			protected void getSenderIcon(MessageProperties message,
					int position, ChatMessageAdapter adapter, ImageView icon) {
				// application comes from the handler superclass. The loader puts the icon for this
				// sender id into the supplied ImageView.
				application.getIconService().getIconLoader()
						.requestIcon(message.getMsgSenderId(), icon);
			}

		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		return (MessageWay.Incoming == message.getWay()
				&& (message.getMsgBusinessType() == 1
				|| message.getMsgBusinessType() == 4
				|| message.getMsgBusinessType() == 5
				|| message.getMsgBusinessType() == 6));
	}

}

/*
 * Picks out incoming messages of business type 31 whose MIME type starts with "image/" and shows
 * them with an image-received handler that always displays the sender. The sender name is resolved
 * once and stored on the message, and the icon is requested by sender id. This is the same test
 * BpmChatImageReceivedMessageViewTemplate uses.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CompChatImageReceivedMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractImageReceivedMessageViewHandler( adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				if(message.getSenderName() == null){
					// The first choice for the name is the protocol Message the adapter holds at
					// this position.
					Message cm = adapter.getMessage(position);
					if(cm.getSenderName()!=null){
						message.setSenderName(cm.getSenderName());
					}else{
						message.setSenderName(message.getMsgSenderId());	
					}
					// The sender id was copied in on the line above, so CompChatService is asked
					// only when that id is null too. For example, with no protocol name and sender
					// id "u42", the name shown is "u42".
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
			@Override
			public String appendExtraIndex() {
				// Returns null rather than the value the superclass supplies.
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		if(31==message.getMsgBusinessType() &&
				MessageWay.Incoming == message.getWay()) {
			String mimeType  = message.getMimeType();
			// A null MIME type is rejected, and any "image/" subtype is accepted.
			return (mimeType!=null && mimeType.startsWith("image/"))?true:false;
		}
		return false;
	}

}

/*
 * Picks out incoming messages of business type 31 that are neither images nor "audio/exsyschat"
 * voice and shows them with a file-received handler that always displays the sender. The sender
 * name is taken from the adapter's protocol message at the same position, or else the sender id,
 * or else CompChatService, and stored on the message. The icon is requested by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CompChatFileReceivedMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractFileReceivedMessageViewHandler( adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				if(message.getSenderName() == null){
					// The adapter's protocol Message at this position supplies the name that came
					// with the message.
					Message cm = adapter.getMessage(position);
					if(cm.getSenderName()!=null){
						message.setSenderName(cm.getSenderName());
					}else{
						// Without a name on the protocol message, the raw sender id becomes the
						// displayed name.
						message.setSenderName(message.getMsgSenderId());	
					}
					// This service lookup is reached only when both the protocol name and the
					// sender id were null.
					if (message.getSenderName() == null) {
						message.setSenderName(CompChatService.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(message.getMsgSenderId()));
					}
				}
				return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				// application is inherited from the handler superclass. The icon is loaded into
				// the given ImageView using the sender id.
				application.getIconService().getIconLoader().requestIcon(message.getMsgSenderId(), icon);
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		if(31==message.getMsgBusinessType() &&
				MessageWay.Incoming == message.getWay()) {
			// A null MIME type returns true, and so does "application/pdf". "image/png" and
			// "audio/exsyschat" return false.
			String mimeType  = message.getMimeType();
			// images and voice messages have their own templates
			return (mimeType!=null && (mimeType.startsWith("image/")||mimeType.equals("audio/exsyschat")))?false:true;	
		}
		return false;
	}

}

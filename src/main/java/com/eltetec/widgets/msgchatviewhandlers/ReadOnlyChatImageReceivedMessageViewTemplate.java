/*
 * Renders incoming business-type-31 messages whose MIME type starts with "image/" as read-only
 * received images that show the sender. accept rejects a null MIME type, so such messages are
 * taken by the file template instead. The handler reports no extra index, caches the resolved
 * sender name on the message and requests the icon by sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.interchat.InterconnectService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class ReadOnlyChatImageReceivedMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractReadyOnlyImageReceivedMessageViewHandler(adapter){
			
			@Override
			public String appendExtraIndex() {
				return null;
			}
			
			
			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,
					ChatMessageAdapter adapter) {
				
				if (message.getSenderName() == null) {
					Message msg = adapter.getMessage(position);
					// Example: with no cached name, no protocol sender name and a sender id of
					// "u7", the name becomes "u7". Because that id is not null, the service lookup
					// below is skipped.
					if (msg.getSenderName() != null) {
						message.setSenderName(msg.getSenderName());
					} else {
						message.setSenderName(message.getMsgSenderId());
					}
					if (message.getSenderName() == null) {
						message.setSenderName(InterconnectService
								.getInstance(adapter.getActivity().getApplicationContext()).getInterShowName(
										message.getMsgSenderId()));
					}
				}

			return message.getSenderName();
			}
			@Override
			public void getSenderIcon(MessageProperties message, int position,
					ChatMessageAdapter adapter,ImageView icon) {
				application.getIconService().getIconLoader()
				.requestIcon(message.getMsgSenderId(), icon);
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		boolean targetCheck= 31 == message.getMsgBusinessType() && MessageWay.Incoming == message.getWay();
		if(targetCheck){
			String mime = message.getMimeType();
			return mime!=null && mime.startsWith("image/");
		}else{
			return false;
		}
	}

}

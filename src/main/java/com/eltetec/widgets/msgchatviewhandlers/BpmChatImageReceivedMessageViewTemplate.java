/*
 * Picks out incoming messages of business type 31 whose MIME type starts with "image/" and shows
 * them with an image-received handler that always displays the sender. The handler gets the
 * sender's display name from BpmService and keeps it on the message. It loads the sender's icon by
 * sender id.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.eltetec.chat.bpmchat.BpmService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class BpmChatImageReceivedMessageViewTemplate  implements
		MessageViewTemplate {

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
				// BpmService is asked only when the message has no name yet, and its answer is
				// stored on the message so later binds reuse it. A null answer leaves the name
				// null, so the lookup runs again next time.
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
			@Override
			public String appendExtraIndex() {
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
			// A null MIME type is rejected, "image/png" passes and "audio/exsyschat" fails.
			return (mimeType!=null && mimeType.startsWith("image/"))?true:false;
		}
		return false;
	}

}

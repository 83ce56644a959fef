/*
 * Picks the right-side photo row for outgoing type-31 image messages that are still Sending or
 * have SendFailed, with no local file check. The file uploading template accepts the same statuses
 * but excludes "image/" types, so the two do not overlap on images. Drawing is left to an
 * anonymous AbstractOutogoigImageUploadingMessageViewTemplate whose appendExtraIndex returns null.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 正在发送的图片消息
 * 
 */
public class OutogoigImageUploadingMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		View convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_photo_right, null);
		return new AbstractOutogoigImageUploadingMessageViewTemplate(convertView, adapter) {
			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// Type 31, outgoing and Sending or SendFailed must all hold. After that, only a non-null
		// mime type starting with "image/" is accepted; for example, "image/jpeg" gives true and a
		// null mime type gives false.
		boolean acceptState = 31 == message.getMsgBusinessType()
				&& message.getWay() == MessageWay.Outgoing
				&& (message.getStatus() == MessageStatus.Sending || 
				message.getStatus() == MessageStatus.SendFailed) ? true : false;
		if (acceptState) {
			acceptState = true;
			String mimeType = message.getMimeType();
			acceptState = mimeType != null && mimeType.startsWith("image/") ? true : false;
			return acceptState;
		}
		return acceptState;
	}

}

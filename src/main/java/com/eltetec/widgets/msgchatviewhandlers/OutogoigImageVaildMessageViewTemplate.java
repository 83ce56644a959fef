/*
 * Picks the right-side photo row for outgoing type-31 image messages acknowledged by the server or
 * the client whose local file passes FileUtils.validFile. The downloading image template accepts
 * the same messages when that check fails, so each such message matches exactly one of the two.
 * Drawing is left to an anonymous AbstractOutogoigImageVaildMessageViewTemplate whose
 * appendExtraIndex returns null.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.FileUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 发送成功的图片类型消息
 * 
 */
public class OutogoigImageVaildMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		View convertView = adapter.getActivity().getLayoutInflater()
				.inflate(R.layout.chat_item_photo_right, null);
		return new AbstractOutogoigImageVaildMessageViewTemplate(
				convertView, adapter) {
			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		// After the status and direction checks, a null or non-image mime type gives false. An
		// image mime type returns validFile's answer for the stored path and size directly.
		boolean acceptState = 31 == message.getMsgBusinessType()
				&& message.getWay() == MessageWay.Outgoing
				&& (message.getStatus() == MessageStatus.SentToServer || message
						.getStatus() == MessageStatus.SentToClient) ? true
				: false;
		if (acceptState) {
			acceptState = true;
			String mimeType = message.getMimeType();
			acceptState = mimeType != null && mimeType.startsWith("image/") ? true : false;
			if (acceptState)
				return FileUtils.validFile(message.getFilePath(),
						message.getFileSize());
		}
		return acceptState;
	}

}

/*
 * Chooses and builds the chat row for an outgoing image message whose local file fails the file
 * check. accept applies the same type, direction, status and MIME tests as the valid-image
 * template and inverts FileUtils.validFile. Any file for which validFile returns false therefore
 * selects this template. The handler uses the same right-side photo layout and reports no extra
 * index.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.LayoutInflater;
import android.view.View;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.FileUtils;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class OutogoigReadyOnlyImageDownloadingMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		LayoutInflater inflater = adapter.getActivity()
				.getLayoutInflater();
		View convertView = inflater.inflate(R.layout.chat_item_photo_right,
				null);
		return new AbstractReadyOnlyOutogoigImageDownloadingMessageViewTemplate(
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
		boolean targetCheck = 31 == message.getMsgBusinessType()
				&& MessageWay.Outgoing == message.getWay()
				&& (MessageStatus.SentToServer == message.getStatus() || MessageStatus.SentToClient == message
						.getStatus());
		if (targetCheck) {
			String mime = message.getMimeType();
			boolean mimecheck = mime != null && mime.startsWith("image/");
			if (mimecheck) {
				// The ternary inverts validFile: a valid file yields false and an invalid one
				// yields true.
				return FileUtils.validFile(message.getFilePath(),
						message.getFileSize()) ? false : true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

}

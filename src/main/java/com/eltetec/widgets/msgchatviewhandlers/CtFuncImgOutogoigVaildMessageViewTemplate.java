/*
 * Displays an outgoing type 11 image once its status is SentToServer or SentToClient and
 * FileUtils.validFile accepts its path and size. It uses the right-side photo layout with "(1/2) "
 * as index text.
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
 * 用于显示本地文件有效的已发出图片
 *
 */
public class CtFuncImgOutogoigVaildMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		final View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_right, null);
		return new AbstractOutogoigImageVaildMessageViewTemplate(convertView,adapter){
			@Override
			public String appendExtraIndex() {
				return "(1/2) ";
			}
			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// validFile is evaluated last, only after the status and MIME tests pass; a rejected file
		// leaves the message to the downloading template.
		return (11 == message.getMsgBusinessType())
				&& (MessageWay.Outgoing == message.getWay())
				&& (MessageStatus.SentToServer == message.getStatus() || MessageStatus.SentToClient==message.getStatus())
				&&  (message.getMimeType()!=null&&message.getMimeType().startsWith("image/"))//是图片
				&&  (FileUtils.validFile(message.getFilePath(), message.getFileSize()));
	}
}

/*
 * Shows an outgoing image of business type 11 whose status is SentToServer or SentToClient but
 * whose local file FileUtils.validFile rejects. It uses the right-side photo layout and "(1/2) "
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
 * 
 * 用于显示下载中的本地图片
 * 
 */
public class CtFuncImgOutogoigDownloadingMessageViewTemplate implements
		MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		final View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_right, null);
		return new AbstractOutogoigImageDownloadingMessageViewTemplate(convertView,adapter){
			@Override
			public String appendExtraIndex() {
				return "(1/2) ";
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// Same status and MIME tests as CtFuncImgOutogoigVaildMessageViewTemplate; only the
		// negated validFile result differs, so for such images exactly one of the two matches.
		return (11 == message.getMsgBusinessType()) && (MessageWay.Outgoing == message.getWay())
				&& (MessageStatus.SentToServer == message.getStatus() || MessageStatus.SentToClient == message.getStatus())
				&&  message.getMimeType()!=null&&message.getMimeType().startsWith("image/")//是图片
				&& !FileUtils.validFile(message.getFilePath(), message.getFileSize());//本地文件尚未有效，视为下载中
	}
}

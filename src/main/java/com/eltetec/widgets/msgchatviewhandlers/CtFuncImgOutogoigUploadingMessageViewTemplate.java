/*
 * Handles outgoing type 11 images while their status is Sending or SendFailed, with the right-side
 * photo layout and the "(1/2) " index text.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 
 * 发出图片消息发送中或发送失败时的处理
 * 
 */
public class CtFuncImgOutogoigUploadingMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		final View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.chat_item_photo_right, null);
		return new AbstractOutogoigImageUploadingMessageViewTemplate(convertView,adapter) {
			@Override
			public String appendExtraIndex() {
				return "(1/2) ";
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// There is no file check: in these two statuses this view is used regardless of the local
		// file, whereas SentToServer and SentToClient are split between the valid and downloading
		// templates.
		return (11 == message.getMsgBusinessType())
				&& (MessageWay.Outgoing == message.getWay())
				&& (MessageStatus.Sending == message.getStatus() || MessageStatus.SendFailed==message.getStatus())
				&&  message.getMimeType()!=null&&message.getMimeType().startsWith("image/");//是图片
	}
}

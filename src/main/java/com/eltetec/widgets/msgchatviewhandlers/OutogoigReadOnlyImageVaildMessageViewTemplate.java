/*
 * Chooses and builds the chat row for an outgoing image message whose local file passes the file
 * check. accept requires business type 31, outgoing direction, status SentToServer or
 * SentToClient, and a MIME type starting with "image/", then returns FileUtils.validFile on the
 * path and size. newMessageViewHandler inflates the right-side photo layout and wraps it in a
 * handler with no extra index.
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

public class OutogoigReadOnlyImageVaildMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		LayoutInflater inflater = adapter.getActivity()
				.getLayoutInflater();
		// Inflated with a null parent, so the row is not attached to any container here.
		View convertView = inflater.inflate(R.layout.chat_item_photo_right,
				null);
		return new AbstractReadyOnlyOutogoigImageVaildMessageViewTemplate(convertView, adapter) {

			@Override
			public String appendExtraIndex() {
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		boolean targetCheck =  31 == message.getMsgBusinessType()&&
				MessageWay.Outgoing == message.getWay()&&
				(MessageStatus.SentToServer == message.getStatus() || MessageStatus.SentToClient == message.getStatus());
		if(targetCheck){
			String mime = message.getMimeType();
			boolean mimecheck = mime!=null &&mime.startsWith("image/");
			if(mimecheck){
				// The downloading template runs the same checks and negates this call, so each
				// matching message goes to one of the two templates depending on the file's state.
				return FileUtils.validFile(message.getFilePath(), message.getFileSize());
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

}

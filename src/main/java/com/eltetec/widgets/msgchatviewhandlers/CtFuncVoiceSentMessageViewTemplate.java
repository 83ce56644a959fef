/*
 * Selects outgoing messages of business type 12 whose MIME type is exactly "audio/exsyschat" and
 * shows them with the shared sent-voice handler, which returns "(1/2) " from appendExtraIndex.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

public class CtFuncVoiceSentMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractSentVoiceMessageViewTemplate(adapter){

			@Override
			public String appendExtraIndex(){
				return "(1/2) ";
			}
			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,
			ChatMessageAdapter adapter) {
		boolean acceptState = 12 == message
				.getMsgBusinessType()
				&& MessageWay.Outgoing == message.getWay();
		// A null MIME type is rejected, and equals is case-sensitive, so "Audio/exsyschat" fails.
		if (acceptState){
			String tpMimeType = message.getMimeType();
			return tpMimeType != null && tpMimeType.equals("audio/exsyschat");
		} else {
			return false;
		}
	}

}

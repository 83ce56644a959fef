/*
 * Outgoing counterpart of the special type 10 template: messages with a non-empty attribute 381
 * are drawn with the right-side action layout and the "(2/2) " index text.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.view.View;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 
 * 与CtDoFunctionSpecialReceivedMessageViewTemplate对应的发送实现
 *
 */
public class CtDoFunctionSpecialSentMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		final View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.ct_dofunction_item_right, null);
		return new AbstractCtDoFunctionSentMessageViewTemplate(convertView,adapter){

			@Override
			public String appendExtraIndex() {
				return "(2/2) ";
			}
			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		if(message.getMsgBusinessType() == 10 && message.getWay() == MessageWay.Outgoing){
			//属性381不为空的行为消息由本模板显示
			Message m = adapter.getMessage(position);
			// Mirrors CtDoFunctionSentMessageViewTemplate with the emptiness test inverted, so
			// each outgoing type 10 message with a backing Message matches exactly one of the two.
			return m != null && !TextUtils.isEmpty(m.getStringAttribute(381));
		}
		return false;
	}
}

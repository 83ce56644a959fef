/*
 * Outgoing counterpart for business type 10 messages whose attribute 381 is empty, drawn with the
 * right-side action layout and no extra index text.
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
 * 与CtDoFunctionReceivedMessageViewTemplate对应的发送实现
 * 
 */
public class CtDoFunctionSentMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// This is the same layout the special variant inflates; only accept and appendExtraIndex
		// tell the two apart.
		final View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.ct_dofunction_item_right, null);
		return new AbstractCtDoFunctionSentMessageViewTemplate(convertView,adapter) {

			@Override
			public String appendExtraIndex() {
				return null;
			}
			
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		if(message.getMsgBusinessType() == 10 && message.getWay() == MessageWay.Outgoing){
			//属性381为空的行为消息由本模板显示
			Message m = adapter.getMessage(position);
			// Split against CtDoFunctionSpecialSentMessageViewTemplate: a null or empty attribute
			// lands here, any other value there.
			return m != null && TextUtils.isEmpty(m.getStringAttribute(381));
		}
		return false;
	}
}

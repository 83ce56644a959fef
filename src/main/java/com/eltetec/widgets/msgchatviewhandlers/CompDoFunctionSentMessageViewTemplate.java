/*
 * Pairs with the receive template for outgoing messages of business type 1, building a handler
 * around a freshly inflated right-side layout.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.view.View;

import com.eltetec.entity.MessageProperties;
import com.eltetec.res.R;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 与CompDoFunctionReceivedMessageViewTemplate对应的发送实现
 */
public class CompDoFunctionSentMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// A new view is inflated for every handler; the null parent means the layout root's own
		// layout parameters are not applied at inflation.
		View convertView = adapter.getActivity().getLayoutInflater().inflate(R.layout.ct_dofunction_item_right, null);
		return new AbstractCompDoActionSentMessageViewTemplate(convertView,adapter);
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		return (message.getMsgBusinessType() == 1)&&(message.getWay() == MessageWay.Outgoing);
	}
}

/*
 * Receives business type 10 messages that carry a non-empty string attribute 381, the complement
 * of CtDoFunctionReceivedMessageViewTemplate. It reuses the same receive handler base and name
 * lookup, differing only in accept and in the "(2/2) " index text.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.text.TextUtils;
import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.ctchat.CtService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 带有属性381的行为消息的接收实现
 *
 */
public class CtDoFunctionSpecialReceivedMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractCtDoFunctionReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,ChatMessageAdapter adapter) {
		    	// The CtService name is written into the message, so later calls for the same
		    	// message skip the service call as long as it returned non-null.
		    	if(message.getSenderName() == null){
			    	CtService service = CtService.getInstance(adapter.getActivity().getApplicationContext());
			    	String ctName=service.getCtShowName(message.getMsgSenderId());
			    	message.setSenderName(ctName);
		    	}
		    	return message.getSenderName();
			}
			
			@Override
			public void getSenderIcon(MessageProperties message, int position,ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader()
				.requestIcon(message.getMsgSenderId(), icon);
			}

			@Override
			public String appendExtraIndex() {
				return "(2/2) ";
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		if((MessageWay.Incoming == message.getWay()) && message.getMsgBusinessType() == 10){
			//属性381不为空的行为消息由本模板显示
			Message m = adapter.getMessage(position);
			// A null Message is rejected here too, so a position with no backing Message is taken
			// by neither type 10 receive template.
			return m != null && !TextUtils.isEmpty(m.getStringAttribute(381));
		}
		return false;
	}
}

/*
 * Renders incoming messages of business type 10 whose protocol Message has no value in string
 * attribute 381; CtDoFunctionSpecialReceivedMessageViewTemplate takes the same type when that
 * attribute is non-empty. accept reads the raw Message from the adapter by position, and the
 * handler resolves the sender name from CtService and caches it on the message.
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
 * 
 * 能力圈行为消息的接收实现
 * 
 */
public class CtDoFunctionReceivedMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractCtDoFunctionReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,ChatMessageAdapter adapter) {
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
				// Null means no index prefix, whereas the special variant returns "(2/2) ".
				return null;
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		if((MessageWay.Incoming == message.getWay()) && message.getMsgBusinessType() == 10){
			//属性381为空的行为消息由本模板显示
			Message m = adapter.getMessage(position);
			// A missing Message at the position is rejected; TextUtils.isEmpty treats both null
			// and "" as empty, so either counts as no attribute.
			return m != null && TextUtils.isEmpty(m.getStringAttribute(381));
		}
		return false;
	}
}

/*
 * Renders incoming messages of business type 1: accept claims them, and newMessageViewHandler
 * builds a receive-side handler that shows the sender's name and icon. The name lookup writes its
 * result back into the MessageProperties, so once a name is set, later calls return it without
 * touching the adapter or CompChatService.
 */
package com.eltetec.widgets.msgchatviewhandlers;

import android.widget.ImageView;

import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.compchat.CompChatService;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.message.MessageWay;
import com.eltetec.widgets.viewadapter.ChatMessageAdapter;

/**
 * 与CompDoFunctionSentMessageViewTemplate对应的接收实现
 */
public class CompDoFunctionReceivedMessageViewTemplate implements MessageViewTemplate{
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractCompDoFunctionReceivedMessageViewHandler(adapter) {
			@Override
			public boolean isShowSender() {
				return true;
			}
			
			@Override
			public String getSenderName(MessageProperties message, int position,ChatMessageAdapter adapter) {
				// The fallback runs in order. Example: with no stored name, a null name on the
				// adapter's message and sender id "u1", the name becomes "u1" and CompChatService
				// is never queried. The service is asked only when the sender id itself is null.
				if(message.getSenderName() == null){
		        	//如果messageproperties中为空，去adapter的list中提取
		        	Message m = adapter.getMessage(position);
		        	if(m.getSenderName() != null)
		            	message.setSenderName(m.getSenderName());
		            else
		            	message.setSenderName(message.getMsgSenderId());
		    
		            //如果还是为空则通过CompChatService查询
		    	    if(message.getSenderName() == null){
		    	    	CompChatService service = CompChatService.getInstance(adapter.getActivity().getApplicationContext());
		    			String cardName=service.getInterShowName(message.getMsgSenderId());
		    	    	message.setSenderName(cardName);
		        	}
				}
		    
		    	return message.getSenderName();
			}
			
			@Override
			public void getSenderIcon(MessageProperties message, int position,ChatMessageAdapter adapter, ImageView icon) {
				application.getIconService().getIconLoader()
				.requestIcon(message.getMsgSenderId(), icon);
			}
		};
	}

	@Override
	public boolean accept(MessageProperties message, int position,ChatMessageAdapter adapter) {
		// Both direction and type must match; an outgoing type 1 message is matched by the sent
		// template's accept instead.
		return (MessageWay.Incoming == message.getWay())&&(1 == message.getMsgBusinessType());
	}
}

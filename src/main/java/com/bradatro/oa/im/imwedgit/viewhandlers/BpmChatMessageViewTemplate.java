/*
 * Picks the sent-text handler for outgoing messages of business types 2, 3 and 10.
 * BpmChatReceivedMessageViewTemplate tests the same three types for received messages.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 任务、便签单聊时的消息
 *
 */
public class BpmChatMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		// The anonymous subclass adds no overrides, so all display comes from the abstract
		// handler.
		return new AbstractBpmExtendSentTextMessageViewHandler(adapter){
			
		};
	}

	@Override
	public boolean accept(ImMessage message,int position, ChatMessageAdapter adapter) {
		
		if(!message.isMsgReceive()&&(message.getMsgBusinessType()==2||message.getMsgBusinessType()==3||message.getMsgBusinessType()==10))
			return true;

		return false;
	}

}

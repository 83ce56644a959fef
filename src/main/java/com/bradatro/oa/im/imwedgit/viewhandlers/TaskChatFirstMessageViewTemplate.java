/*
 * Builds a FirstMessageViewHandler for any message with business type 10, sent or received. accept
 * reads no other field, and newMessageViewHandler passes only the adapter on.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatFirstMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new FirstMessageViewHandler(adapter);
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		return message.getMsgBusinessType() == 10; // 首条消息
	}

}

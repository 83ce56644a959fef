/*
 * Builds a CenterMessageViewHandler for every message with business type 1, sent or received.
 * accept reads no other field, and newMessageViewHandler hands only the adapter to the handler.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatNotificationMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new CenterMessageViewHandler(adapter);
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		return message.getMsgBusinessType() == 1; // 通知
	}

}

/*
 * Shows received messages of business type 4 as centered system lines through
 * CenterMessageViewHandler; sent type 4 messages are not matched.
 * BpmSpecialChatReceivedMessageViewTemplate also accepts received type 4.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class FileReceivedNotificationMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new CenterMessageViewHandler(adapter);
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		
		if(message.isMsgReceive()&&message.getMsgBusinessType()==4)
			return true;
		else 			
			return false;
	}

}

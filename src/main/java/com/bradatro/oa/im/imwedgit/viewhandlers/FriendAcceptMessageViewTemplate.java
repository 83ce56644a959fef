/*
 * Shows every message of business type 29 as a centered system line through
 * CenterMessageViewHandler. accept tests only the type, so both sent and received messages match.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class FriendAcceptMessageViewTemplate implements MessageViewTemplate {
	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
        return new CenterMessageViewHandler(adapter);
    }
	
	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
		return message.getMsgBusinessType()==29;
	}

}

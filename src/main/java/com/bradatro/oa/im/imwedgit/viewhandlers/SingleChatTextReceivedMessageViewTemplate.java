/*
 * Builds the view handler for text messages received in a single chat, chosen when accept finds a
 * received message with business type 0. The returned text handler hides the sender name and loads
 * the sender's avatar by sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class SingleChatTextReceivedMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractTextReceivedMessageViewHandler(adapter) {

			@Override
			public boolean isShowSender() {
				// Sender name hidden in single chats; getSenderName returns null.
				return false;
			}

			@Override
			public String getSenderName(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				return null;
			}

			@Override
			public void getSenderIcon(ImMessage message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), icon);
			}
			
		};
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		// No message-type check is made, so any received message with business type 0 matches,
		// whatever its message type.
		return message.isMsgReceive() 
				&& message.getMsgBusinessType() == 0;  // 文本
	}

	
}

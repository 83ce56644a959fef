/*
 * Builds the view handler for link messages received in a single chat. accept requires a received
 * message with message type 0 and business type 30. The link handler hides the sender name and
 * shows only the sender's avatar.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class SingleChatLinkMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractLinkMessageViewHandler(adapter) {

			@Override
			public boolean isShowSender() {
				// No sender name row in single chats, which matches the null name below.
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
		// Unlike the file templates, no transfer record is read; only fields on the message
		// decide. The task-chat link template uses the same business type with message type 1, so
		// the two split on msgType.
		return message.isMsgReceive() 
				&& message.getMsgType() == 0  // 沟通中心的消息
				&& message.getMsgBusinessType() == 30;  // 链接
	}

}

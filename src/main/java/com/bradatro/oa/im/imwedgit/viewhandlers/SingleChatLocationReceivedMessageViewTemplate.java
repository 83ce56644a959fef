/*
 * Builds the view handler for location messages received in a single chat. accept needs a received
 * message with message type 0 and business type 2. The location handler hides the sender name and
 * fetches the sender's avatar through IconLoader.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class SingleChatLocationReceivedMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractLocationReceivedMessageHandler(adapter) {
			@Override
			public boolean isShowSender() {
				// Sender name hidden, and getSenderName returns null to match.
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
		// Business type 2 is matched here only together with message type 0 and the received flag.
		// That message-type check separates these rows from other templates keyed on business type
		// 2.
		return message.isMsgReceive() 
				&& message.getMsgType() == 0  // 沟通中心的消息
				&& message.getMsgBusinessType() == 2;  // 位置
	}

}

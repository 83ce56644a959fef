/*
 * Builds the view handler for link messages received in a task chat. accept requires a received
 * message with message type 1 and business type 30. The link handler shows the sender, with a name
 * resolved by TaskService and an avatar loaded by IconLoader.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatLinkReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractLinkMessageViewHandler(adapter) {

			@Override
			public boolean isShowSender() {
				// The sender row is shown and filled from getSenderName below.
				return true;
			}

			@Override
			public String getSenderName(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				return TaskService
						.newTaskService(adapter.getActivity()
								.getApplicationContext())
						.getTaskMemberShowName(message.getMsgSenderId(),
								message);
			}

			@Override
			public void getSenderIcon(ImMessage message, int position,
					ChatMessageAdapter adapter, ImageView icon) {
				IconLoader.getInstace(activity).RequestIcon(activity,
						message.getMsgSenderId(), icon);
			}

		};
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		// Message type 1 separates these from single-chat links, which share business type 30 but
		// need message type 0.
		return message.isMsgReceive()
				&& message.getMsgType() == 1 // 讨论组消息
				&& message.getMsgBusinessType() == 30; // 链接
	}

}

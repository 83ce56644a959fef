/*
 * Builds the view handler for location messages received in a task chat. accept needs a received
 * message with message type 1 and business type 4. The location handler shows the sender name from
 * TaskService and the avatar from IconLoader.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatLocationReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractLocationReceivedMessageHandler(adapter) {
			
			@Override
			public boolean isShowSender() {
				// The sender is shown in task chats, so getSenderName below returns a name.
				return true;
			}

			@Override
			public String getSenderName(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				return TaskService.newTaskService(adapter.getActivity().getApplicationContext()).getTaskMemberShowName(message.getMsgSenderId(), message);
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
		// The business type checked here is 4, while the single-chat location template checks 2,
		// so each template's code is keyed on its own.
		return message.isMsgReceive() 
				&& message.getMsgType() == 1  // 讨论组消息
				&& message.getMsgBusinessType() == 4;  // 位置
	}

}

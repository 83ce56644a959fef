/*
 * Builds the view handler for received task-chat file messages whose pending transfer record has
 * an "image/" MIME type. accept matches on the same rule as the single-chat image template. The
 * handler differs in showing the sender: TaskService resolves the name from the sender id and the
 * message, and IconLoader loads the avatar beside it.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.TaskService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class TaskChatImageReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		MessageViewHandler handler = new AbstractImageReceivedMessageViewHandler(
				adapter) {

			@Override
			public boolean isShowSender() {
				// The sender is shown in task chats, so getSenderName supplies a name.
				return true;
			}

			@Override
			public String getSenderName(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				// A TaskService is created from the application context on every call.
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
		return handler;
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		// The message must be a received file message (business type 31) before the record lookup
		// runs, so other messages cost no FileTransferService query.
		if (message.getMsgBusinessType() == 31 // 如果是文件
				&& message.isMsgReceive()) { // 收到的消息
			FileTransferService service = FileTransferService
					.newFileTransferService(adapter.getActivity()
							.getApplicationContext());
			PendTransferFile f = service.getPendTransferFile(message
					.getMsgId());
			// "image/png" gives true. A missing record, a null MIME type or "audio/exsyschat"
			// gives false.
			if (f != null && f.getMimeType() != null
					&& f.getMimeType().startsWith("image/")) {
				return true;
			}
		}

		return false;
	}


}

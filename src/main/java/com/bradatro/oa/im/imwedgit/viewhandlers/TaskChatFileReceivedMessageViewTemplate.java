/*
 * Builds the view handler for received task-chat file messages that are neither images nor
 * "audio/exsyschat" voice. accept has the same rule as the single-chat file template: it fetches
 * the pending transfer record by message id and routes on MIME type. The handler differs in
 * showing the sender, whose display name TaskService looks up from the sender id and the message.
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

public class TaskChatFileReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		MessageViewHandler handler = new AbstractFileReceivedMessageViewHandler(
				adapter) {

			@Override
			public boolean isShowSender() {
				// Task chats show the sender name row, so getSenderName must return a usable
				// value.
				return true;
			}

			@Override
			public String getSenderName(ImMessage message, int position,
					ChatMessageAdapter adapter) {
				// A TaskService is obtained from the application context on each call. Both the
				// sender id and the whole message are passed to the name lookup.
				return TaskService
						.newTaskService(adapter.getActivity().getApplicationContext())
							.getTaskMemberShowName(message.getMsgSenderId(), message);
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
		// accept does not check message type, so for the same message it answers exactly as the
		// single-chat file template does.
		if (message.getMsgBusinessType() == 31 // 如果是文件
				&& message.isMsgReceive()) { // 收到的消息
			FileTransferService service = FileTransferService
					.newFileTransferService(adapter.getActivity()
							.getApplicationContext());
			PendTransferFile f = service.getPendTransferFile(message
					.getMsgId());
			if (f != null) {
				// "text/plain" or a null MIME type returns true, and "image/gif" or
				// "audio/exsyschat" returns false. A missing record ends in the false at the
				// bottom.
				if (f.getMimeType() != null
						&& (f.getMimeType().startsWith("image/") ||
						f.getMimeType().equals("audio/exsyschat"))) {
					return false;
				}
				return true;
			}
		}

		return false;
	}

}

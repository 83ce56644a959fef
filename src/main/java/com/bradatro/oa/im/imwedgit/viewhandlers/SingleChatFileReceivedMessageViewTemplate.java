/*
 * Picks and builds the view handler for received single-chat messages that carry a file that is
 * neither an image nor the "audio/exsyschat" voice type. accept looks up the pending transfer
 * record by message id through FileTransferService and routes on its MIME type.
 * newMessageViewHandler returns a file handler that hides the sender name and loads only the
 * sender's avatar.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class SingleChatFileReceivedMessageViewTemplate implements
		MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		MessageViewHandler handler = new AbstractFileReceivedMessageViewHandler(
				adapter) {

			@Override
			public boolean isShowSender() {
				// The sender name row is hidden in single chats, and getSenderName below returns
				// null to match.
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
				// Loads the avatar for the sender id into the given view, through the IconLoader
				// instance tied to the handler's activity field.
				IconLoader.getInstace(activity).RequestIcon(activity,
						message.getMsgSenderId(), icon);

			}

		};
		return handler;
	}

	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		if (message.getMsgBusinessType() == 31 // 如果是文件
				&& message.isMsgReceive()) { // 收到的消息
			// A FileTransferService is obtained from the application context on every call, so
			// accept does one record lookup for each file message it is asked about.
			FileTransferService service = FileTransferService
					.newFileTransferService(adapter.getActivity()
							.getApplicationContext());
			PendTransferFile f = service.getPendTransferFile(message.getMsgId());
			if (f != null) {
				// A record with a null MIME type falls through to true and shows as a plain file.
				// For example, "image/png" returns false here and is left to the image template.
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

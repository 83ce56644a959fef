/*
 * Builds the view handler for received single-chat file messages whose pending transfer record has
 * an "image/" MIME type. accept resolves the record by message id via FileTransferService. The
 * returned image handler hides the sender name and loads only the sender's avatar.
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

public class SingleChatImageReceivedMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		MessageViewHandler handler = new AbstractImageReceivedMessageViewHandler(adapter){

			@Override
			public boolean isShowSender() {
				// Single chats hide the sender, so getSenderName returns null.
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
		return handler;
	}


	@Override
	public boolean accept(ImMessage message, int position,
			ChatMessageAdapter adapter) {
		if (message.getMsgBusinessType() == 31  // 如果是文件
				&& message.isMsgReceive()) { // 收到的消息
			FileTransferService service = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext());
			PendTransferFile f = service.getPendTransferFile(message.getMsgId());
			// All three checks must hold. No record, a null MIME type or "application/pdf" gives
			// false, while "image/jpeg" gives true. The file template rejects exactly the "image/"
			// types, so the two templates do not both accept one message.
			if (f != null && f.getMimeType() != null && f.getMimeType().startsWith("image/")) {
				return true;
			}
		}
		return false;
	}


}

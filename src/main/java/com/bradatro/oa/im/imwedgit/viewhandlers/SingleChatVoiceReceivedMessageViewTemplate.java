/*
 * Builds the view handler for received voice messages. These arrive as file messages (business
 * type 31) whose pending transfer record has the MIME type "audio/exsyschat". accept looks the
 * record up by message id through FileTransferService. The voice handler hides the sender name and
 * loads the sender's avatar.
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

public class SingleChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate{

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractVoiceReceivedMessageViewHandler(adapter) {

			@Override
			public boolean isShowSender() {
				// Sender name hidden, so getSenderName returns null.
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
		if (message.getMsgBusinessType() == 31 // 如果是文件
				&& message.isMsgReceive()) { // 收到的消息 
			FileTransferService service = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext());
			PendTransferFile f = service.getPendTransferFile(message.getMsgId());
			// Calling equals on the literal makes a null MIME type return false instead of
			// throwing. "audio/mpeg" also returns false and is left to the file template, which
			// rejects only this exact audio type.
			if (f != null && "audio/exsyschat".equals(f.getMimeType())) {
				return true;
			}
		}
		return false;
	}

}

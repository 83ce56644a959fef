/*
 * Decides whether a row is an image received in a notice chat and builds its handler. accept
 * requires business type 31 on a received message, then a pending transfer, found by message id,
 * whose MIME type starts with "image/". The returned handler shows the sender, with the name
 * resolved through NoticeService and the avatar requested from IconLoader by sender id.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.FileTransferService;
import com.bradatro.oa.im.imconnectionservice.NoticeService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

public class NoticeChatImageReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractImageReceivedMessageViewHandler(adapter) {
			
			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(ImMessage message, int position,
										ChatMessageAdapter adapter) {
				// The service comes from the application context on each call. Unlike the group
				// templates, it receives the sender id plus the whole message.
				NoticeService mNoticeService = NoticeService.newNoticeService(adapter.getActivity().getApplicationContext());
				return mNoticeService.getNoticeMemberShowName(message.getMsgSenderId(), message);
			}
			
			@Override
			public void getSenderIcon(ImMessage message, int position,
                                      ChatMessageAdapter adapter, ImageView imgHeaderIcon) {
				// Uses the inherited activity field and keys the avatar on the sender id.
				IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imgHeaderIcon);
			}
			
		};
	}

	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
		// 收到的实时图片消息
        if(message.getMsgBusinessType() == 31
				&& message.isMsgReceive()) {
			// The && above short-circuits, so only received business-type-31 messages trigger this
			// lookup.
			PendTransferFile mFileTransfer = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext()).getPendTransferFile(message.getMsgId());
            // Null checks come before startsWith, so a missing record or MIME type gives false.
            // "image/png" matches, while "audio/exsyschat" does not.
            if(mFileTransfer != null && mFileTransfer.getMimeType() != null && mFileTransfer.getMimeType().startsWith("image/")) {
                return true;
            }
        }
		return false;
	}

}

/*
 * Renders an incoming voice message as a row from AbstractVoiceReceivedMessageViewHandler, with a
 * visible sender name from NoticeService and an avatar from IconLoader. Choosing this template
 * needs more than the message itself. accept also looks up the message's pending-transfer record
 * and checks its MIME type.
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

/**
 * 收到的通知语音消息
 * 
 */
public class NoticeChatVoiceReceivedMessageViewTemplate implements MessageViewTemplate {

	private static final int accept_businesstype = 31;

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractVoiceReceivedMessageViewHandler(adapter) {

			@Override
			public boolean isShowSender() {
				return true;
			}

			@Override
			public String getSenderName(ImMessage message, int position, ChatMessageAdapter adapter) {
				NoticeService noticeService = NoticeService.newNoticeService(adapter.getActivity().getApplicationContext());
				return noticeService.getNoticeMemberShowName(message.getMsgSenderId(), message);
			}

			@Override
			public void getSenderIcon(ImMessage message, int position, ChatMessageAdapter adapter,ImageView imageView) {
				IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imageView);	
			}

		};
	}

	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
		// The cheap field checks run first, so the pending-transfer lookup happens only for
		// received messages of business type 31.
		if (message.getMsgBusinessType() == accept_businesstype && message.isMsgReceive() ) { 
			PendTransferFile tranferFile = FileTransferService.newFileTransferService(adapter.getActivity().getApplicationContext())
					.getPendTransferFile(message.getMsgId());
			// A type-31 message is claimed only when its transfer record exists and its MIME type
			// is exactly "audio/exsyschat". A missing record, a null MIME type, or any other type
			// such as "image/png" falls through to false.
			if (tranferFile != null) {
				if (tranferFile.getMimeType() != null 
						&&  tranferFile.getMimeType().equals("audio/exsyschat"))
					return true;
			}
		}
		return false;
	}
}

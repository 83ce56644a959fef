/*
 * Renders an incoming message of business type 0 as a text row from
 * AbstractTextReceivedMessageViewHandler, with a sender line added. isShowSender returns true, and
 * getSenderName asks a NoticeService built from the application context for the member's display
 * name. getSenderIcon passes the sender id and the target view to IconLoader.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.widget.ImageView;

import com.bradatro.oa.im.imconnectionservice.NoticeService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 收到的通知消息
 * 
 */
public class NoticeChatTextReceivedMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractTextReceivedMessageViewHandler(adapter) {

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

	/**
	 * This template claims only received messages whose business type equals this value; a sent
	 * message of type 0 is rejected by accept.
	 */
	private static final int accept_businesstype = 0;

	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
		return message.isMsgReceive() && message.getMsgBusinessType() == accept_businesstype;
	}

}

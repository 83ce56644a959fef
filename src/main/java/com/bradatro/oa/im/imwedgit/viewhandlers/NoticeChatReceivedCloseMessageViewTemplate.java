/*
 * Renders an incoming message of business type 4 as a row built on
 * AbstractExtendReceivedTextMessageViewHandler. The adapter calls accept to pick this template.
 * newMessageViewHandler then returns an anonymous handler whose hooks supply the sender name from
 * NoticeService, the sender avatar through IconLoader, the notice drawable as the message icon,
 * and the body from the base class's static getBody.
 */
package com.bradatro.oa.im.imwedgit.viewhandlers;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.NoticeService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.imwedgit.ChatMessageAdapter;
import com.bradatro.oa.im.imwedgit.MessageViewHandler;
import com.bradatro.oa.im.imwedgit.MessageViewTemplate;

/**
 * 收到的关闭会话消息
 * 
 */
public class NoticeChatReceivedCloseMessageViewTemplate implements MessageViewTemplate {

	@Override
	public MessageViewHandler newMessageViewHandler(ChatMessageAdapter adapter) {
		return new AbstractExtendReceivedTextMessageViewHandler(adapter) {

			@Override
			protected boolean isShowSender() {
				return true;
			}

			@Override
			protected String getSenderName(ImMessage message, int position, ChatMessageAdapter adapter) {
				// A NoticeService is obtained from the application context on every call rather
				// than being held by the handler.
				NoticeService noticeService = NoticeService.newNoticeService(adapter.getActivity().getApplicationContext());
				return noticeService.getNoticeMemberShowName(message.getMsgSenderId(), message);
			}

			@Override
			protected void getSenderIcon(ImMessage message, int position, ChatMessageAdapter adapter, ImageView imageview) {
				IconLoader.getInstace(activity).RequestIcon(activity, message.getMsgSenderId(), imageview);
			}

			@Override
			protected Drawable getMessageIcon(ImMessage message, int position, ChatMessageAdapter adapter) {
				return adapter.getActivity().getResources().getDrawable(R.drawable.notice);
			}

			@Override
			protected String getMessageBody(ImMessage message, int position, ChatMessageAdapter adapter) {
				return AbstractExtendReceivedTextMessageViewHandler.getBody(message, position, adapter);
			}

		};
	}

	private static final int accept_businesstype = 4;

	@Override
	public boolean accept(ImMessage message, int position, ChatMessageAdapter adapter) {
		// Both conditions must hold; a sent message of business type 4 is claimed by
		// NoticeChatSentCloseMessageViewTemplate instead.
		return message.isMsgReceive() && message.getMsgBusinessType() == accept_businesstype;
	}

}

/*
 * Handles new-notice messages of business type 10 from "notice." components that carry notice JSON
 * in attribute 200. After the message is stored once, the JSON is parsed by JsonUtil.getNotice and
 * the NoticeChat is persisted along with each non-null NoticeUser in its list. Incoming messages
 * may then send a receipt back to the notice peer and queue the notice screen through the base
 * class's throttled showNoticeView; synchronized messages do neither.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.noticechat.NoticeService;
import com.eltetec.entity.NoticeChat;
import com.eltetec.entity.NoticeUser;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.JsonUtil;

import org.json.JSONObject;

public class NewNoticeMessageHandler extends AbstractNotictMessageHandler {

	/**
	 * The context is kept by the base class to launch notice screens.
	 */
	public NewNoticeMessageHandler(Context context) {
		super(context);
	}

	@Override
	public boolean acceptIncomingMessage(Context context, Message message) {
		return accept(message, message.getFrom().getComponentId());
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message sentMessage) {
		return accept(sentMessage, sentMessage.getTo().getComponentId());
	}
	
	private boolean accept(Message message, String compId) {
		// Without attribute 200 the message is rejected whatever its business type; a null compId
		// throws on startsWith.
		if (message != null &&  1 == message.getMessageType() && compId.startsWith("notice.") && message.getStringAttribute(200) != null) {
			return 10 == message.getBusinessType();
		} else {
			return false;
		}
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message sendingMessage) {
		return false;
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message message) {
		// A duplicate returns false and skips parsing, the receipt and the notice screen.
		boolean save = saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
		if (save) {
			String notice = message.getStringAttribute(200);
			if (notice != null) {
				try {
					NoticeChat noticeChat = JsonUtil.getNotice(new JSONObject(notice));
					// Confirmed only when attribute 202 is present; the same attribute decides
					// below whether the screen is shown.
					noticeChat.setNoticeConfirmed(message.getByteAttribute(202) != null);
					EltetecApplication application = (EltetecApplication) context.getApplicationContext();
					// The notice and its users are persisted separately; a JSON or persist error
					// is printed and ignored, and the receipt and screen steps still run.
					application.getEntityManager().persist(noticeChat);
					if(noticeChat.getUserList()!=null){
						for (NoticeUser noticeUser : noticeChat.getUserList()) {
							if(noticeUser!=null){
								application.getEntityManager().persist(noticeUser);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The receipt goes out only while attribute 201 is absent.
			if (message.getByteAttribute(201) == null) {
				// 服务器未签收.
				sendReceiveNoticeMsg(context, message);
			}
			if (message.getByteAttribute(202) == null// 客户端未签收
			) {
				// The sender id becomes the task id that the base class passes to the notice
				// screen.
				showNoticeView(message.getFrom().getId());
			}
		}
		return save;
	}

	private void sendReceiveNoticeMsg(Context context, Message message) {
		EltetecApplication application = (EltetecApplication) context.getApplicationContext();
		// The receipt is addressed to the notice sender's id on the domain from NoticeService and
		// sent through sendMessagePerpetual.
		Message msg = application.getMessageService().getDefaultMessage("已经收到通知", 1, 1, new PeerId(message.getFrom().getId(), NoticeService.getInstance(context).getNoticeDomain()));
		application.getMessageService().sendMessagePerpetual(msg);
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		boolean save = saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing);
		if (save) {
			String notice = message.getStringAttribute(200);
			if (notice != null) {
				try {
					NoticeChat noticeChat = JsonUtil.getNotice(new JSONObject(notice));
					// Synchronized notices are always stored as confirmed, whatever attributes 201
					// and 202 hold.
					noticeChat.setNoticeConfirmed(true);
					EltetecApplication application = (EltetecApplication) context.getApplicationContext();
					application.getEntityManager().persist(noticeChat);
					if(noticeChat.getUserList()!=null){
						for (NoticeUser noticeUser : noticeChat.getUserList()) {
							if(noticeUser!=null){
								application.getEntityManager().persist(noticeUser);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return save;
	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message sendingMessage) {
		// Outgoing messages are never accepted here, so this always returns false.
		return false;
	}

	@Override
	public PeerId getIncomingMessageOwnerByMessage(Message receiveMessage) {
		return receiveMessage.getFrom();
	}

	@Override
	public PeerId getOutgoingMessageOwnerByMessage(Message sendingMessage) {
		return sendingMessage.getTo();
	}

}

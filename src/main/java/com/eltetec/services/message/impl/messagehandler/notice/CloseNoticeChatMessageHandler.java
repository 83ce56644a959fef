/*
 * Handles notice messages of business type 4 that come from, or were synchronized to, a "notice."
 * component; outgoing ones are never accepted. Each such message is stored once, and the
 * NoticeChat row whose NOTICE_ID equals the notice peer's id is then set to the closed state. Only
 * incoming messages also raise a notification that opens NoticeChatActivity.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.noticechat.NoticeChatActivity;
import com.eltetec.chat.noticechat.NoticeStateEnum;
import com.eltetec.entity.NoticeChat;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

/**
 * 通知会话关闭消息处理器.
 */
public class CloseNoticeChatMessageHandler extends AbstractMessageHandler {
	@Override
	public boolean acceptIncomingMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage, receiveMessage.getFrom().getComponentId());
	}
	
	@Override
	public boolean acceptSynchronizeMessage(Context context, Message sentMessage) {
		return accept(sentMessage, sentMessage.getTo().getComponentId());
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message sendingMessage) {
		// Outgoing close messages are not handled here, so this always rejects them.
		return false;
	}
	
	private boolean accept(Message receiveMessage, String componentId) {
		// A null component id throws on startsWith.
		if (receiveMessage != null && receiveMessage.getMessageType() == 1 && componentId.startsWith("notice.")) {
			return 4 == receiveMessage.getBusinessType();
		} else {
			return false;
		}
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message receiveMessage) {
		boolean saveMessage = saveMessageIfNotExists(context, receiveMessage, MessageStatus.Received, MessageWay.Incoming);
		if (saveMessage) {// 将通知标记为已关闭
			// The sender id must parse as a long; otherwise parseLong throws after the message has
			// already been saved.
			updateNotice(context, Long.parseLong(receiveMessage.getFrom().getId()));
			// 发通知.
			if (needNotification(context)) {
				// Skipped when needNotification says no; msgOwn carries the notice peer's id.
				Intent intent = new Intent(context, NoticeChatActivity.class);
				intent.putExtra("msgOwn", receiveMessage.getFrom().getId());
				showNotification(context, intent, "通知提醒", receiveMessage.getMessageBody(), receiveMessage);
			}

		}
		return saveMessage;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message sentMessage) {
		boolean saveMessage = saveMessageIfNotExists(context, sentMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
		if (saveMessage) {// 将通知标记为已关闭
			// For synchronized messages the notice id is the recipient's id instead of the
			// sender's.
			updateNotice(context, Long.parseLong(sentMessage.getTo().getId()));
		}
		return saveMessage;
	}
	
	private void updateNotice(Context context, Long noticeId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("NOTICE_STATE", NoticeStateEnum.closed.name());
		EltetecApplication application = (EltetecApplication) context.getApplicationContext();
		try {
			// Any failure is logged and swallowed, so the handler still returns the save result.
			application.getEntityManager().update(NoticeChat.class, contentValues, QueryWhereUtil.toWhereClause("NOTICE_ID"), new Object[]{noticeId});
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}

	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message sendingMessage) {
		// Never reached for accepted messages, since outgoing messages are not accepted.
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

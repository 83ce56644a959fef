/*
 * Handles notice-chat messages of business type 31 whose attribute 257 begins with "image/", in
 * all three directions. Each accepted message is stored once through saveMessageIfNotExists.
 * Incoming and synchronized ones then get download properties from DownloadFileService, and only
 * incoming ones raise a notification that opens NoticeChatActivity.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.noticechat.NoticeChatActivity;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

/**
 * 通知会话附件消息处理器.
 */
public class NoticeChatFileMessageHandler extends AbstractMessageHandler {
	@Override
	public boolean acceptIncomingMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage, receiveMessage.getFrom().getComponentId());
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage, receiveMessage.getTo().getComponentId());
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message receiveMessage) {
		return accept(receiveMessage, receiveMessage.getTo().getComponentId());
	}

	/**
	 * Example: attribute 257 "image/png" is accepted, while "audio/amr" or null is rejected; the
	 * component id comes from the sender for incoming messages and from the recipient otherwise.
	 */
	private boolean accept(Message receiveMessage, String componentId) {
		boolean accept = false;
		// A null componentId throws on startsWith.
		if (receiveMessage != null && receiveMessage.getMessageType() == 1 && 31 == receiveMessage.getBusinessType() && componentId.startsWith("notice.")) {
			accept = true;
			String messageFileName = receiveMessage.getStringAttribute(257);
			if (!(messageFileName != null && messageFileName.startsWith("image/"))) {
				accept = false;
			}
		}
		return accept;
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message receiveMessage) {
		boolean handle = false;
		// A duplicate returns false and skips both the notification and the download record.
		boolean saveMsg = saveMessageIfNotExists(context, receiveMessage, MessageStatus.Received, MessageWay.Incoming);
		if (saveMsg) {
			if (needNotification(context)) {
				Intent intent = new Intent(context, NoticeChatActivity.class);
				intent.putExtra("msgOwn", receiveMessage.getFrom().getId());
				showNotification(context, intent, "通知提醒", receiveMessage.getMessageBody(), receiveMessage);
			}
			// True only if the download record is made; the notification is already shown even
			// when it comes back null.
			if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(receiveMessage) != null) {
				handle = true;
			}
		}
		return handle;
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message receiveMessage) {
		// Stored as Outgoing with SentToServer, with no notification.
		boolean saveMsg = saveMessageIfNotExists(context, receiveMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
		if (saveMsg) { // save message.
			if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(receiveMessage) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message receiveMessage) {
		// Outgoing images are only stored as Sending; no download record is made.
		return saveMessageIfNotExists(context, receiveMessage, MessageStatus.Sending, MessageWay.Outgoing);
	}

	@Override
	public PeerId getIncomingMessageOwnerByMessage(Message receiveMessage) {
		return receiveMessage.getFrom();
	}

	@Override
	public PeerId getOutgoingMessageOwnerByMessage(Message receiveMessage) {
		return receiveMessage.getTo();
	}
}

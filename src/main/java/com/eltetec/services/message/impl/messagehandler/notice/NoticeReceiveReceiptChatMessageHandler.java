/*
 * Handles receipt messages of business type 1 that arrive from notice components, and ignores
 * synchronize and outgoing traffic. Each newly saved receipt marks the NoticeUser row that matches
 * both the notice id and the sender as received. RECEIVE_TIME is set to the message's arrival
 * time. The private helper runs only after the save succeeds, so receipts that are not saved leave
 * the table unchanged.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.ContentValues;
import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.NoticeUser;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.QueryWhereUtil;

import java.util.Date;

public class NoticeReceiveReceiptChatMessageHandler extends AbstractMessageHandler {

	@Override
	public boolean acceptIncomingMessage(Context context, Message message) {
		// The accept rule is inlined here and checks only the sender's component id, since
		// receipts are accepted in the incoming direction only.
		if (null != message) {
			if (message.getMessageType() == 1
					&& message.getFrom().getComponentId().startsWith("notice.")) {
				if (1 == message.getBusinessType())
					return true;
			}
		}
		return false;
	}

	@Override
	public boolean acceptSynchronizeMessage(Context context, Message msg) {
		return false;
	}

	@Override
	public boolean acceptOutgoingMessage(Context context, Message message) {
		return false;
	}

	@Override
	public boolean handleIncomingMessage(Context context, Message message) {

		boolean result = false;

		// The receive state is updated only when the save reports true; otherwise the method
		// returns false.
		if (this.saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming)) {
			updateReceiveState(context, message);
			result = true;
		}
		return result;
	}

	/**
	 * 设置通知接收时间与接收状态改变
	 */
	private void updateReceiveState(Context context, Message message) {
		// RECEIVE_TIME comes from the arrival milliseconds formatted by DateUtil, and RECEIVE is
		// set to true.
		ContentValues values = new ContentValues();
		values.put("RECEIVE_TIME", DateUtil.dateToString(new Date(
				message.getArrivedTime())));
		values.put("RECEIVE", true);

		EltetecApplication application = (EltetecApplication) context.getApplicationContext();
		try {
			// The row is selected by NOTICE_ID set to the sender's peer id and IM_NUMBER set to
			// the message's sender, bound in that order.
			application.getEntityManager().update(
					NoticeUser.class,
					values,
					QueryWhereUtil.toWhereClause("NOTICE_ID",
							"IM_NUMBER"),
					new Object[] { message.getFrom().getId(), message.getSender() });
		} catch (PersistException e) {
			// Only PersistException is caught here; any other exception propagates out of
			// handleIncomingMessage.
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleSynchronizeMessage(Context context, Message message) {
		// Never reached through accept, because acceptSynchronizeMessage always returns false.
		return false;
	}

	@Override
	public boolean handleOutgoingMessage(Context context, Message message) {
		return false;
	}

	@Override
	public PeerId getIncomingMessageOwnerByMessage(Message message) {
		return message.getFrom();
	}

	@Override
	public PeerId getOutgoingMessageOwnerByMessage(Message message) {
		return message.getTo();
	}

}

/*
 * Handles notice read-confirmation messages, business type 2, for incoming and synchronized
 * traffic only. Incoming confirmations are saved, and then the matching NoticeUser row is marked
 * READ, with READ_TIME taken from the arrival time. Synchronized confirmations are saved as
 * outgoing, and then NOTICE_CONFIRMED is set on the NoticeChat row whose id is the recipient's id.
 * Both handlers report success once the save succeeds, even if the follow-up update fails.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.ContentValues;
import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.entity.NoticeChat;
import com.eltetec.entity.NoticeUser;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.QueryWhereUtil;

import java.util.Date;

public class NoticeConfirmReceiptChatMessageHandler extends AbstractMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message msg) {
        return accept(msg, msg.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message msg) {
        return accept(msg, msg.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message msg) {
        // Outgoing messages are never claimed, so handleOutgoingMessage is not reached through
        // this handler's accept check.
        return false;
    }

    /**
     * Accepts type 1 messages whose component id starts with "notice." and whose business type is
     * 2.
     */
    private boolean accept(Message msg, String compId) {
        boolean accept = false;
        if (msg != null) {
            if (msg.getMessageType() == 1 && compId.startsWith("notice.")) {
                if (2 == msg.getBusinessType())
                    accept = true;
            }
        }

        return accept;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean handleResult = false;

        // 将确认查看通知消息存入数据库
        if (saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming)) {
            ContentValues values = new ContentValues();
            // The arrival time in milliseconds is wrapped in a Date and formatted by DateUtil
            // before storage.
            values.put("READ_TIME", DateUtil.dateToString(new Date(message.getArrivedTime())));
            values.put("READ", true);
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            try {
                // The two placeholders bind in order: NOTICE_ID to the sender's peer id, and
                // IM_NUMBER to the message's sender field.
                application.getEntityManager().update(NoticeUser.class, values, QueryWhereUtil
                                .toWhereClause("NOTICE_ID", "IM_NUMBER"),
                        new Object[]{message.getFrom().getId(), message.getSender()});
            } catch (Exception e) {
                // A failed update is only printed; handleResult still becomes true because the
                // message itself was saved.
                e.printStackTrace();
            }

            handleResult = true;
        }

        return handleResult;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        boolean handleResult = false;

        if (saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing)) {
            // 将通知缓存修改为已确认查看
            ContentValues values = new ContentValues();
            values.put("NOTICE_CONFIRMED", true);
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            try {
                // The recipient id is parsed as a long; a non-numeric id throws
                // NumberFormatException, which this catch logs.
                application.getEntityManager().update(NoticeChat.class, values,
                        QueryWhereUtil.toWhereClause("NOTICE_ID"),
                        new Object[]{Long.parseLong(message.getTo().getId())});
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }

            // True whenever the save succeeded, regardless of the update's outcome.
            handleResult = true;
        }
        return handleResult;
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

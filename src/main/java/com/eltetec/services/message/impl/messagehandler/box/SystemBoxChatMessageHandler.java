/*
 * Handles only incoming messages of type 2 from sender id "10000" with an empty component id, and
 * rejects all synchronize and outgoing messages. Each accepted message is counted as unread in the
 * box service and saved as received. When it is newly saved and notifications are wanted, a
 * notification opens the box's recent chat list.
 */
package com.eltetec.services.message.impl.messagehandler.box;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.boxchat.BoxRecentChatListActivity;
import com.eltetec.chat.boxchat.BoxService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

/**
 * 消息盒子
 */
public class SystemBoxChatMessageHandler extends AbstractMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message msg) {
        // A null msg is rejected first. TextUtils.isEmpty treats both a null and an empty
        // component id as empty.
        return msg != null && msg.getMessageType() == 2
                && "10000".equals(msg.getFrom().getId())
                && TextUtils.isEmpty(msg.getFrom().getComponentId());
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
        // The unread update runs before the save, so it happens even when the message was already
        // stored.
        BoxService.getInstance(context).unRead(message);
        boolean save = saveMessageIfNotExists(context, message, MessageStatus.Received,
                MessageWay.Incoming);
        // Notifies only on a first save, so a duplicate delivery stays silent.
        if (save && needNotification(context)) {
            Intent intent = new Intent(context, BoxRecentChatListActivity.class);
            showNotification(context, intent, "消息盒子有新消息", message.getMessageBody(), message);
        }
        return save;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        return false;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        return false;
    }

    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message message) {
        // The sender becomes the owner that saveMessageIfNotExists stores for incoming messages.
        return message.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message message) {
        return message.getTo();
    }

}

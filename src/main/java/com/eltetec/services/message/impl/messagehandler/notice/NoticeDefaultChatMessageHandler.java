/*
 * Handles plain notice messages of business type 0 in every direction, saving each message once
 * with a status that matches its direction. Incoming messages that are newly saved may also raise
 * a notification that opens NoticeChatActivity for the sending notice.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.noticechat.NoticeChatActivity;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;

public class NoticeDefaultChatMessageHandler extends AbstractMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message msg) {
        // Incoming messages are matched on the sender's component id, and the other two directions
        // are matched on the recipient's.
        return accept(msg,msg.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message msg) {
        return accept(msg, msg.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return accept(message,message.getTo().getComponentId());
    }

    /**
     * Accepts type 1 messages with business type 0 whose component id starts with "notice."; a
     * null message gives false.
     */
    private boolean accept(Message message, String compId) {
        boolean accept = false;
        if (null != message) {
            if (message.getMessageType() == 1 && compId.startsWith("notice.")) {
                if (0 == message.getBusinessType())
                    accept = true;
            }
        }
        return accept;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        // The save result is also the return value, so a skipped save yields false and no
        // notification.
        boolean save = saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
        if(save){
            // The notification is shown only when needNotification allows it; it does not change
            // the returned value.
            if(needNotification(context)){
                Intent intent = new Intent(context, NoticeChatActivity.class);
                // The intent carries the notice sender's id under "msgOwn", the same key the voice
                // handler uses.
                intent.putExtra("msgOwn", message.getFrom().getId());
                this.showNotification(context, intent, "通知提醒", message.getMessageBody(), message);
            }
        }
        return save;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        // Synchronized copies are stored as outgoing and already on the server, while locally sent
        // ones below start as Sending.
        return saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing);
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        return saveMessageIfNotExists(context, message, MessageStatus.Sending, MessageWay.Outgoing);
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

/*
 * Handles BPM messages of type 1 whose component id starts with "bpm." and whose business type is
 * 0, 1 to 6, or 10. The component id is read from the sender for incoming messages and from the
 * recipient otherwise. Incoming messages are saved as received and, when newly saved, raise the
 * BPM notification. Synchronized and outgoing messages are saved as sent to the server or as
 * sending, with no notification.
 */
package com.eltetec.services.message.impl.messagehandler.bpm;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

/**
 * 单聊消息
 */
public class BpmChatMessageHandler extends AbstractBpmMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message msg) {
        return accept(msg, msg.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message msg) {
        return accept(msg, msg.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return accept(message, message.getTo().getComponentId());
    }

    private boolean accept(Message message, String compId) {
        // Business type 31, which the file and voice handlers take, is not listed here. Example:
        // business type 7 matches none of the three BPM handlers.
        return message != null
                && message.getMessageType() == 1
                && compId.startsWith("bpm.")
                && (message.getBusinessType() == 0
                        || 10 == message.getBusinessType()
                        || 1 == message.getBusinessType()
                        || 2 == message.getBusinessType()
                        || 3 == message.getBusinessType()
                        || 4 == message.getBusinessType()
                        || 5 == message.getBusinessType() || 6 == message
                        .getBusinessType());
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean save = saveMessageIfNotExists(context, message, MessageStatus.Received,
                MessageWay.Incoming);
        // Notifies only on a first save, so a duplicate delivery stays silent; stop() in the base
        // class may still suppress it.
        if (save) {
            showBpmNotification(context, message);
        }
        return save;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        return saveMessageIfNotExists(context, message, MessageStatus.SentToServer,
                MessageWay.Outgoing);
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        return saveMessageIfNotExists(context, message, MessageStatus.Sending, MessageWay.Outgoing);
    }

    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message message) {
        // The sender owns incoming messages and the recipient owns outgoing ones, the same peers
        // whose component ids accept checks.
        return message.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message message) {
        return message.getTo();
    }
}

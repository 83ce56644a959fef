/*
 * Handles plain inter-comp-chat messages in three directions: incoming, synchronized and outgoing.
 * Each accept method chooses the peer whose component id decides routing, which is the sender for
 * incoming and the recipient otherwise, and passes it to the shared accept test. Each handle
 * method stores the message once, with a status and way that match the direction. Only a
 * successfully stored incoming message triggers a notification and an icon download.
 */
package com.eltetec.services.message.impl.messagehandler.compchat;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class CompChatChatMessageHandler extends AbstractCompChatMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message message) {
        return accept(message, message.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message message) {
        return accept(message, message.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return accept(message, message.getTo().getComponentId());
    }

    /**
     * Accepts only message type 1 whose component id starts with "inter-comp-chat." and whose
     * business type is 0, 10 or 1. For example, business type 31 fails here and is taken by the
     * file or voice handler, which both accept 31.
     */
    private boolean accept(Message innerMessage, String componentId) {
        return null != innerMessage && innerMessage.getMessageType() == 1
                && componentId.startsWith("inter-comp-chat.")
                && (0 == innerMessage.getBusinessType() ||
                10 == innerMessage.getBusinessType() ||
                1 == innerMessage.getBusinessType());
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message innerMessage) {
        // The notification and icon download run only when saveMessageIfNotExists returns true. A
        // false result skips both and is returned unchanged.
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.Received, MessageWay.Incoming);
        if (isSuccess) {
            showCompChatNotification(context, innerMessage);
            downloadIcon(context, innerMessage.getSender(), innerMessage.getFrom().getComponentId());
        }
        return isSuccess;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message innerMessage) {
        // Synchronized copies are stored as Outgoing with status SentToServer and trigger no
        // notification.
        return saveMessageIfNotExists(context, innerMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message innerMessage) {
        return saveMessageIfNotExists(context, innerMessage, MessageStatus.Sending, MessageWay.Outgoing);
    }

    /**
     * The owner is the sender for incoming messages and the recipient for outgoing ones, which is
     * the same peer the accept methods inspect.
     */
    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message innerMessage) {
        return innerMessage.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message innerMessage) {
        return innerMessage.getTo();
    }

}

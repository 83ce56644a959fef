/*
 * Claims plain task-chat messages: type 1, a component id starting with "task.", and one of eight
 * listed business types. Each path stores the message with saveMessageIfNotExists under its own
 * status and direction. Only a successful incoming save raises a task notification. Business type
 * 31 is not in the list; the file and voice handlers take it.
 */
package com.eltetec.services.message.impl.messagehandler.task;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class TaskChatMessageHandler extends AbstractTaskMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message msg) {
        return this.accept(msg, msg.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message msg) {
        return this.accept(msg, msg.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return this.accept(message, message.getTo().getComponentId());
    }

    /**
     * The accepted business types are 0, 1, 2, 3, 4, 9, 10 and 30. The prefix test needs the dot:
     * "task.abc" passes, while "task" or "taskx" fails.
     */
    private boolean accept(Message msg, String componentId) {
        return msg != null && msg.getMessageType() == 1 && componentId.startsWith("task.") && (msg
                .getBusinessType() == 0 || 1 == msg.getBusinessType() ||
                2 == msg.getBusinessType() || 10 == msg.getBusinessType() ||
                4 == msg.getBusinessType() || 30 == msg.getBusinessType()
                || 9 == msg.getBusinessType() || 3 == msg
                .getBusinessType());
    }

    /**
     * If saveMessageIfNotExists returns false, no notification is shown and false is passed back
     * as the result.
     */
    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
        if (saved) {
            this.showTaskNotification(context, message);
        }
        return saved;
    }

    /**
     * Both the synchronize and outgoing paths store the message as outgoing. Only the status
     * differs: SentToServer here, and Sending in handleOutgoingMessage.
     */
    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        return this.saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing);
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        return this.saveMessageIfNotExists(context, message, MessageStatus.Sending, MessageWay.Outgoing);
    }

    /**
     * Ownership follows the peer that accept checks: the sender for incoming traffic, the
     * recipient for outgoing traffic.
     */
    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message message) {
        return message.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message message) {
        return message.getTo();
    }

}

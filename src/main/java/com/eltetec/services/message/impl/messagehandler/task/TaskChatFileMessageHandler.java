/*
 * Claims task-chat messages of business type 31 that are not voice recordings, and stores them.
 * Each accept method picks whose component id must start with "task.": the sender's for incoming
 * traffic, the recipient's for synchronized and outgoing traffic. Each handle path calls
 * saveMessageIfNotExists with its own status and direction. Later steps run only when that save
 * returns true. Incoming and synchronized copies are then registered with DownloadFileService;
 * outgoing ones are only saved.
 */
package com.eltetec.services.message.impl.messagehandler.task;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class TaskChatFileMessageHandler extends AbstractTaskMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message message) {
        return this.accept(message, message.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message message) {
        return this.accept(message, message.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return this.accept(message, message.getTo().getComponentId());
    }

    /**
     * True only for a non-null message of type 1 and business type 31, whose component id starts
     * with "task.", and whose string attribute 257 is absent or anything other than
     * "audio/exsyschat". The voice handler accepts exactly that value, so the two handlers split
     * type 31 between them.
     */
    private boolean accept(Message message, String componentId) {
        boolean result = false;
        if (message != null && message.getMessageType() == 1 && 31 == message
                .getBusinessType() && componentId.startsWith("task.")) {
            String mimetype = message.getStringAttribute(257);
            if (mimetype == null || !mimetype.equals("audio/exsyschat")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The notification is shown as soon as the save succeeds, even if the transfer properties
     * later come back null. The result is true only when the save succeeds and
     * saveDownloadFileTransferProperties returns non-null. A false save skips both steps and
     * returns false.
     */
    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean result = false;

        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
        if (saved) {
            if (saved) {
                this.showTaskNotification(context, message);
            }

            if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        // Synchronized copies are stored as outgoing with SentToServer status. The &&
        // short-circuits, so transfer properties are registered only when the save returns true.
        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing);
        return saved && DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        // Outgoing file messages are only saved, with Sending status; nothing is registered with
        // DownloadFileService here.
        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.Sending, MessageWay.Outgoing);
        return saved;
    }

    /**
     * Incoming conversations are owned by the sender and outgoing ones by the recipient. These are
     * the same peers whose component ids the accept methods check.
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

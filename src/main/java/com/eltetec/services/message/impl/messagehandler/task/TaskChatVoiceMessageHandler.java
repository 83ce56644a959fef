/*
 * Claims task-chat voice messages, meaning business type 31 with attribute 257 equal to
 * "audio/exsyschat"; this is the complement of the file handler's filter. Incoming and
 * synchronized voice messages each go through the same steps. They get a VoicePlayer read marker
 * in attribute 253, are saved, and are registered with DownloadFileService. Their id is then
 * passed to the message service's startReceiveFile. Incoming messages are marked unread and raise
 * a notification; synchronized ones are marked read and do not. Each step runs only after the one
 * before it succeeds.
 */
package com.eltetec.services.message.impl.messagehandler.task;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

public class TaskChatVoiceMessageHandler extends AbstractTaskMessageHandler {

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
     * Same gate as the file handler, but the mimetype test is inverted. An absent attribute 257
     * gives false here, so a type-31 message with no mimetype goes to the file handler instead.
     */
    private boolean accept(Message message, String componentId) {
        boolean result = false;
        if (message != null && message.getMessageType() == 1 && 31 == message
                .getBusinessType() && componentId.startsWith("task.")) {
            String mimetype = message.getStringAttribute(257);
            result = mimetype != null && mimetype.equals("audio/exsyschat");
        }
        return result;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean result = false;

        EltetecApplication application;
        // The marker is set before the save, so it is part of the message that
        // saveMessageIfNotExists receives.
        message.setIntAttribute(253, VoicePlayer.unRead());

        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming);
        if (saved) {
            // startReceiveFile and the notification run only after the transfer properties are
            // registered. A null result leaves the saved message without either step and returns
            // false.
            if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null) {
                application = (EltetecApplication) context.getApplicationContext();
                application.getMessageService().startReceiveFile(message.getId().toString());
                this.showTaskNotification(context, message);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        boolean result = false;
        EltetecApplication application;

        // Synchronized copies get the read marker rather than the unread one, and this path raises
        // no notification.
        message.setIntAttribute(253, VoicePlayer.read());

        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay
                .Outgoing);
        if (saved) {
            if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null) {
                application = (EltetecApplication) context.getApplicationContext();
                application.getMessageService().startReceiveFile(message.getId().toString());
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        // Outgoing voice messages are only saved with Sending status. No transfer properties are
        // registered and no file receive is started.
        boolean saved = this.saveMessageIfNotExists(context, message, MessageStatus.Sending, MessageWay.Outgoing);
        return saved;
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

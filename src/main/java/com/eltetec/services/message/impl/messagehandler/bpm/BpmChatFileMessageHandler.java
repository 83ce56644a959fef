/*
 * Handles BPM messages of type 1 with business type 31 whose MIME attribute is missing or anything
 * other than "audio/exsyschat". The component id must start with "bpm."; it comes from the sender
 * for incoming messages and from the recipient for synchronize and outgoing ones. Incoming
 * messages are saved as received, trigger a BPM notification and get a download record.
 * Synchronized ones are saved as sent to the server and get a download record. Outgoing ones are
 * only saved as sending.
 */
package com.eltetec.services.message.impl.messagehandler.bpm;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

/**
 * 单聊文件消息
 */
public class BpmChatFileMessageHandler extends AbstractBpmMessageHandler {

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
     * compId must not be null, since startsWith is called on it. Example: business type 31 with
     * MIME "image/png" returns true, while "audio/exsyschat" returns false here and is accepted by
     * BpmChatVoiceMessageHandler.
     */
    private boolean accept(Message message, String compId) {
        boolean result = false;
        if (message != null && message.getMessageType() == 1
                && compId.startsWith("bpm.")) {
            if (31 == message.getBusinessType()) {
                String mimeType = message
                        .getStringAttribute(257);
                if (mimeType == null
                        || !mimeType.equals("audio/exsyschat")) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean result = false;
        boolean savedMsg = saveMessageIfNotExists(context, message, MessageStatus.Received,
                MessageWay.Incoming);
        // The notification and the download record follow only a first-time save. The result is
        // true only if the download service also returns a non-null record.
        if (savedMsg) {
            showBpmNotification(context, message);
            if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message)
                    != null) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        boolean savedMsg = saveMessageIfNotExists(context, message, MessageStatus.SentToServer,
                MessageWay.Outgoing);
        // Short-circuits: no download record is created when the message was already stored.
        return savedMsg
                && DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(
                        message) != null;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        // Outgoing files are only saved as sending, with no download record.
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

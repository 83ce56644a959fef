/*
 * Handles BPM voice messages: type 1, a component id starting with "bpm.", business type 31 and a
 * MIME attribute of exactly "audio/exsyschat". This is the opposite of the file handler's MIME
 * test. Before saving, attribute 253 is set to VoicePlayer.unRead() for incoming messages and to
 * VoicePlayer.read() for synchronized ones, so the value is part of the serialized packet. A newly
 * saved incoming or synchronized voice message that gets a download record also starts the file
 * receive through the message service; only incoming messages notify.
 */
package com.eltetec.services.message.impl.messagehandler.bpm;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

/**
 * 单聊语音消息
 */
public class BpmChatVoiceMessageHandler extends AbstractBpmMessageHandler {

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
     * Unlike the file handler, a missing MIME attribute yields false here. Only an exact,
     * case-sensitive match with "audio/exsyschat" returns true.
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
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean result = false;
        // Set before saveMessageIfNotExists so the content written there carries this value. If
        // the message already exists, the stored copy is not changed.
        message.setIntAttribute(253, VoicePlayer.unRead());
        boolean savedMsg = saveMessageIfNotExists(context, message, MessageStatus.Received,
                MessageWay.Incoming);
        // startReceiveFile is reached only after a download record was returned. A null record
        // skips the receive, the notification and the true result.
        if (savedMsg && DownloadFileService.getInstance(context)
                .saveDownloadFileTransferProperties(message) != null) {
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            application.getMessageService().startReceiveFile(message.getId().toString());
            showBpmNotification(context, message);
            result = true;
        }

        return result;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        boolean result = false;
        // Uses VoicePlayer.read() instead, and the message is saved as outgoing with the status
        // sent to server.
        message.setIntAttribute(253, VoicePlayer.read());
        boolean savedMsg = saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing);
        if (savedMsg
                && DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null) {
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            // The file receive also starts for synchronized messages, but no notification is
            // shown.
            application.getMessageService().startReceiveFile(message.getId().toString());
            result = true;
        }
        return result;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        // Outgoing voice messages are only saved as sending; no download record or receive is
        // started.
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

/*
 * Handles inter-comp-chat file messages of business type 31, except those whose MIME type marks
 * them for CompChatVoiceMessageHandler. Incoming and synchronized messages are first stored and
 * then registered with DownloadFileService. A null result from saveDownloadFileTransferProperties
 * makes the handler return false, even though the message was already saved. Outgoing messages are
 * only stored, with status Sending.
 */
package com.eltetec.services.message.impl.messagehandler.compchat;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

public class CompChatFileMessageHandler extends AbstractCompChatMessageHandler {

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
     * Type 31 is split between the two handlers by attribute 257. The value "audio/exsyschat" goes
     * to the voice handler, and any other value, including null, stays here.
     */
    private boolean accept(Message innerMessage, String componentId) {
        boolean flag = null != innerMessage && innerMessage.getMessageType() == 1
                && componentId.startsWith("inter-comp-chat.") && 31 == innerMessage.getBusinessType();
        if (flag) {
            // 语音消息由语音处理器处理
            String mimeType=innerMessage.getStringAttribute(257);
            if(mimeType!=null&&mimeType.equals("audio/exsyschat")){
                flag =false;
            }
        }
        return flag;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message innerMessage) {
        // Notification and icon download happen before the download registration, so they still
        // fire if that registration then fails.
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.Received, MessageWay.Incoming);
        if (isSuccess) {
            showCompChatNotification(context, innerMessage);
            downloadIcon(context, innerMessage.getSender(), innerMessage.getFrom().getComponentId());
            DownloadFileService downloadFileService = DownloadFileService.getInstance(context);
            if (null == downloadFileService.saveDownloadFileTransferProperties(innerMessage)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message innerMessage) {
        // Unlike the incoming path, synchronized copies get no notification and no icon download,
        // only storage and download registration.
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
        if (isSuccess) {
            DownloadFileService downloadFileService = DownloadFileService.getInstance(context);
            if (null == downloadFileService.saveDownloadFileTransferProperties(innerMessage)) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message innerMessage) {
        // Outgoing file messages are only stored, with no download registration.
        return saveMessageIfNotExists(context, innerMessage, MessageStatus.Sending, MessageWay.Outgoing);
    }

    @Override
    public PeerId getIncomingMessageOwnerByMessage(Message innerMessage) {
        return innerMessage.getFrom();
    }

    @Override
    public PeerId getOutgoingMessageOwnerByMessage(Message innerMessage) {
        return innerMessage.getTo();
    }

}

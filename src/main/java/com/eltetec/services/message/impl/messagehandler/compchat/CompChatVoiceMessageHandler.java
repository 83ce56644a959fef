/*
 * Handles inter-comp-chat voice messages, meaning business type 31 whose attribute 257 equals
 * "audio/exsyschat". Incoming and synchronized messages get a read marker in attribute 253. They
 * are then stored, registered with DownloadFileService, and handed by message id to the message
 * service's startReceiveFile. Each step returns early on failure, so a later step runs only when
 * every earlier one succeeded.
 */
package com.eltetec.services.message.impl.messagehandler.compchat;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

public class CompChatVoiceMessageHandler extends AbstractCompChatMessageHandler {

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
     * A null MIME type, or any value other than "audio/exsyschat", rejects the message so that
     * CompChatFileMessageHandler takes it. For example, type 31 with "image/png" fails here.
     */
    private boolean accept(Message innerMessage, String componentId) {
        boolean flag = null != innerMessage && innerMessage.getMessageType() == 1
                && componentId.startsWith("inter-comp-chat.")
                && (31 == innerMessage.getBusinessType());
        if (flag) {
            String mimeType=innerMessage.getStringAttribute(257);
            if(mimeType!=null&&mimeType.equals("audio/exsyschat")){
                flag=true;
            }else{
                flag=false;
            }
        }
        return flag;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message innerMessage) {
        // The unread marker is set before saving, so the message passed to saveMessageIfNotExists
        // already holds it.
        innerMessage.setIntAttribute(253, VoicePlayer.unRead());
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.Received, MessageWay.Incoming);
        if (!isSuccess) {
            return isSuccess;
        }
        DownloadFileService downloadFileService = DownloadFileService.getInstance(context);

        // Registration must succeed before startReceiveFile is called with the message id. If it
        // fails, the message stays stored but false is returned.
        boolean downFileSubmitSuccess = (null != downloadFileService.saveDownloadFileTransferProperties(innerMessage));
        if (!downFileSubmitSuccess) {
            return false;
        }

        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        application.getMessageService().startReceiveFile(innerMessage.getId().toString());

        // Unlike the file handler, the notification and icon download come last here, so they are
        // skipped when registration fails.
        showCompChatNotification(context, innerMessage);
        downloadIcon(context, innerMessage.getSender(), innerMessage.getFrom().getComponentId());

        return true;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message innerMessage) {
        // Synchronized voice messages are marked with VoicePlayer.read() instead of unRead()
        // before being stored.
        innerMessage.setIntAttribute(253, VoicePlayer.read());
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
        if (!isSuccess) {
            return isSuccess;
        }
        DownloadFileService downloadFileService = DownloadFileService.getInstance(context);

        boolean downFileSubmitSuccess = (null != downloadFileService.saveDownloadFileTransferProperties(innerMessage)); // 从服务器重新获取文件
        if (!downFileSubmitSuccess) {
            return false;
        }

        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        // Starts the same receive as the incoming path but shows no notification and downloads no
        // icon.
        application.getMessageService().startReceiveFile(innerMessage.getId().toString());
        return true;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message innerMessage) {
         // Outgoing voice messages are only stored, with status Sending, and no receive is
         // started.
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

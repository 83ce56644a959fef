/*
 * Handles CT file messages of business type 31, 11 or 13, leaving those with MIME type
 * "audio/exsyschat" to CtChatVoiceMessageHandler. Incoming and synchronized copies are stored and
 * then registered with DownloadFileService. A null registration result makes the handler return
 * false after the message is already saved. Only incoming messages notify, and unlike the
 * inter-comp-chat file handler, no icon download is made here.
 */
package com.eltetec.services.message.impl.messagehandler.ct;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

/**
 * CT 文件消息处理器
 */
public class CtChatFileMessageHandler extends AbstractCtMessageHandler {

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
     * Routing uses the "ct." component-id prefix. Business types 31, 11 and 13 all go through the
     * same MIME check below, so any of them carrying "audio/exsyschat" is rejected here.
     */
    private boolean accept(Message innerMessage, String componentId) {
        boolean flag = null != innerMessage && innerMessage.getMessageType() == 1
                && componentId.startsWith("ct.") 
                &&(31 == innerMessage.getBusinessType() 
                || 11 == innerMessage.getBusinessType()
                || 13 == innerMessage.getBusinessType());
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
        // The notification is shown before the download registration, so it appears even if
        // registration then fails.
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.Received, MessageWay.Incoming);
        if (isSuccess) {
            showCtNotification(context, innerMessage);
            DownloadFileService downloadFileService = DownloadFileService.getInstance(context);
            if(null==downloadFileService.saveDownloadFileTransferProperties(innerMessage)){ // 从服务器重新获取文件
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message innerMessage) {
        // Synchronized copies are stored as Outgoing with status SentToServer, registered for
        // download, and produce no notification.
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
        if (isSuccess) {
            DownloadFileService downloadFileService = DownloadFileService.getInstance(context);
            if(null==downloadFileService.saveDownloadFileTransferProperties(innerMessage)){ // 从服务器重新获取文件
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message innerMessage) {
        // Outgoing file messages are only stored, and no download registration is made for them.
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

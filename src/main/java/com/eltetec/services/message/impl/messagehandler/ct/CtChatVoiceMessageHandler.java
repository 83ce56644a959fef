/*
 * Handles CT voice messages, meaning business type 31 or 12 whose attribute 257 is
 * "audio/exsyschat". Incoming and synchronized copies get a read marker in attribute 253, are
 * stored, registered with DownloadFileService, and passed by message id to startReceiveFile. A
 * failure at any step returns false and leaves the message stored. Only the incoming path shows a
 * notification, and no icon download is made.
 */
package com.eltetec.services.message.impl.messagehandler.ct;

import android.content.Context;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.voice.VoicePlayer;

/**
 * CT 语音消息处理器
 */
public class CtChatVoiceMessageHandler extends AbstractCtMessageHandler {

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
     * Both type 31 and type 12 must also carry the voice MIME type. For example, a type 12 message
     * with any other MIME type, or none, is rejected here.
     */
    private boolean accept(Message innerMessage, String componentId) {
        boolean flag = null != innerMessage && innerMessage.getMessageType() == 1
                && componentId.startsWith("ct.") && (31 == innerMessage.getBusinessType()
                ||12 == innerMessage.getBusinessType());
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
        // Incoming voice starts as unread, and the marker is set before saving so the saved
        // message holds it.
        innerMessage.setIntAttribute(253, VoicePlayer.unRead());
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.Received, MessageWay.Incoming);
        if (!isSuccess) {
            return isSuccess;
        }
        // isSuccess is reset to false so that it becomes true only after registration succeeds and
        // the receive has started.
        isSuccess = false;
        DownloadFileService downloadFileService = DownloadFileService.getInstance(context);
        if (!(null == downloadFileService.saveDownloadFileTransferProperties(innerMessage))) { // 从服务器重新获取文件
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            application.getMessageService().startReceiveFile(innerMessage.getId().toString());
            // The notification is shown only after the receive has started, so a failed
            // registration produces no notification.
            showCtNotification(context, innerMessage);
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message innerMessage) {
        // Synchronized voice copies are stored as already read, and no notification follows.
        innerMessage.setIntAttribute(253, VoicePlayer.read());
        boolean isSuccess = saveMessageIfNotExists(context, innerMessage, MessageStatus.SentToServer, MessageWay.Outgoing);
        if (!isSuccess) {
            return isSuccess;
        }
        isSuccess = false;
        DownloadFileService downloadFileService = DownloadFileService.getInstance(context);
        if (!(null == downloadFileService.saveDownloadFileTransferProperties(innerMessage))) { // 从服务器重新获取文件
            EltetecApplication application = (EltetecApplication) context.getApplicationContext();
            application.getMessageService().startReceiveFile(innerMessage.getId().toString());
            isSuccess = true;
        }
        return isSuccess;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message innerMessage) {
        // Outgoing voice messages are only stored, with status Sending, and no receive is started.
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

/*
 * Handles voice attachments sent through notice components. The accept helper gates every
 * direction on message type 1, business type 31, a component id starting with "notice." and a
 * specific mime attribute. Incoming and synchronized messages are saved once, their download
 * transfer properties are recorded, and then the message service starts fetching the file.
 * Incoming voice is stored unplayed and may raise a notification. Synchronized copies are stored
 * as read, outgoing-direction and SentToServer. Outgoing messages are only saved with Sending
 * status.
 */
package com.eltetec.services.message.impl.messagehandler.notice;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.chat.noticechat.NoticeChatActivity;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.file.download.DownloadFileService;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.services.message.impl.messagehandler.AbstractMessageHandler;
import com.eltetec.utils.voice.VoicePlayer;

public class NoticeChatVoiceMessageHandler extends AbstractMessageHandler {

    @Override
    public boolean acceptIncomingMessage(Context context, Message message) {
        // Incoming messages are matched on the sender's component id, because the notice component
        // is the peer that sent them.
        return accept(message, message.getFrom().getComponentId());
    }

    @Override
    public boolean acceptSynchronizeMessage(Context context, Message message) {
        // Synchronized and outgoing messages are matched on the recipient's component id instead.
        return accept(message, message.getTo().getComponentId());
    }

    @Override
    public boolean acceptOutgoingMessage(Context context, Message message) {
        return accept(message, message.getTo().getComponentId());
    }

    /**
     * Returns true only when every check passes; a null message or a missing attribute 257 gives
     * false.
     */
    private boolean accept(Message message, String compId) {
        boolean accept = false;
        if (null != message) {
            if (message.getMessageType() == 1
                    && 31 == message.getBusinessType() && compId.startsWith("notice.")) {
                // attribute 257 carries the mime type
                String mimeType = message.getStringAttribute(257);
                if (null == mimeType) {
                    accept = false;
                } else {
                    // The comparison is exact and case-sensitive, so any other mime string, even
                    // one differing only in case, is rejected.
                    accept = mimeType.equals("audio/exsyschat") ? true : false;
                }
            }
        }
        return accept;
    }

    @Override
    public boolean handleIncomingMessage(Context context, Message message) {
        boolean handleResult = false;
        // attribute 253 holds the voice play state
        message.setIntAttribute(253, VoicePlayer.unRead());
        // If the save reports false, no download or notification happens and the method returns
        // false.
        if (saveMessageIfNotExists(context, message, MessageStatus.Received, MessageWay.Incoming)) {
            // A null result leaves the message saved but returns false without starting a
            // download.
            if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null) {
                EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                // The transfer is started by the message id in string form, which matches the
                // properties recorded just above.
                application.getMessageService().startReceiveFile(message.getId().toString());
                if (needNotification(context)) {
                    Intent intent = new Intent(context, NoticeChatActivity.class);
                    // The notice sender's id is passed to the activity under "msgOwn".
                    intent.putExtra("msgOwn", message.getFrom().getId());
                    this.showNotification(context, intent, "通知提醒", message.getMessageBody(), message);
                }
                handleResult = true;
            }
        }

        return handleResult;
    }

    @Override
    public boolean handleSynchronizeMessage(Context context, Message message) {
        boolean result = false;
        // Synchronized voice is stored as already played, unlike the incoming path.
        message.setIntAttribute(253, VoicePlayer.read());
        if (saveMessageIfNotExists(context, message, MessageStatus.SentToServer, MessageWay.Outgoing)) {
            if (DownloadFileService.getInstance(context).saveDownloadFileTransferProperties(message) != null) {
                EltetecApplication application = (EltetecApplication) context.getApplicationContext();
                application.getMessageService().startReceiveFile(message.getId().toString());
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean handleOutgoingMessage(Context context, Message message) {
        // No download properties are recorded for outgoing voice; the message is only saved.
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

/*
 * Base class for message handlers. It stores a protocol message in the local entity store once and
 * raises chat notifications through the application's notification utility. saveMessageIfNotExists
 * writes two records keyed by the message id string: the serialized packet and its properties. It
 * returns true only when the properties record was newly written, and subclasses use that result
 * to act once per message. Subclasses supply the owner peer for each direction, which the save
 * reads when filling the owner fields.
 */
package com.eltetec.services.message.impl.messagehandler;

import android.content.Context;
import android.content.Intent;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.PersistException;
import com.eltetec.entity.MessageContent;
import com.eltetec.entity.MessageProperties;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.message.ActivityChatUser;
import com.eltetec.services.message.MessageHandler;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;
import com.eltetec.utils.Logger;

import java.util.Date;

public abstract class AbstractMessageHandler implements MessageHandler {

    /**
     * Returns false when the properties record already exists, or when a persist or protocol error
     * is caught and logged. The two records are checked separately, so a message whose content
     * exists but whose properties don't still gets its properties written.
     */
    protected boolean saveMessageIfNotExists(Context context, Message msg, MessageStatus status,
            MessageWay way) {
        boolean saved = false;
        EltetecApplication app = (EltetecApplication) context.getApplicationContext();
        try {
            MessageContent msgContent = app.getEntityManager().get(MessageContent.class,
                    msg.getId().toString());
            if (msgContent == null) {
                // Serializes the packet with version 4, and the same 4 is stored as the record's
                // protocol version.
                byte[] content = msg.toByteArray(4);
                MessageContent newMsgContent = new MessageContent();
                newMsgContent.setContent(content);
                newMsgContent.setId(msg.getId().toString());
                newMsgContent.setPacketVersion(msg.getPacketVersion());
                newMsgContent.setProtocolVersion(4);
                app.getEntityManager().persist(newMsgContent);
            }
            MessageProperties mp = app.getEntityManager().get(MessageProperties.class,
                    msg.getId().toString());
            if (mp == null) {
                MessageProperties newMp = new MessageProperties();
                newMp.setId(msg.getId().toString());
                newMp.setMsgBusinessType(msg.getBusinessType());
                newMp.setFromComponentId(msg.getFrom().getComponentId());
                newMp.setFromId(msg.getFrom().getId());
                newMp.setMsgBody(msg.getMessageBody());
                newMp.setMsgType(msg.getMessageType());
                newMp.setStatus(status);
                // The arrival time is read as a millisecond timestamp for java.util.Date.
                newMp.setMsgTime(new Date(msg.getArrivedTime()));
                newMp.setToComponentId(msg.getTo().getComponentId());
                newMp.setToId(msg.getTo().getId());
                newMp.setWay(way);
                // Attributes 256 and 257 fill the file size and the MIME type. The BPM file and
                // voice handlers also read 257 as the MIME type.
                newMp.setFileSize(msg.getLongAttribute(256));
                newMp.setMimeType(msg.getStringAttribute(257));
                newMp.setMsgSenderId(msg.getSender());
                // Incoming messages take their owner from getIncomingMessageOwnerByMessage and
                // outgoing ones from getOutgoingMessageOwnerByMessage. Any other direction leaves
                // the owner fields unset. Each owner method is called twice, once per field.
                switch (way) {
                    case Incoming:
                        newMp.setOwnId(getIncomingMessageOwnerByMessage(msg).getId());
                        newMp.setOwnComponentId(getIncomingMessageOwnerByMessage(msg)
                                .getComponentId());
                        break;
                    case Outgoing:
                        newMp.setOwnId(getOutgoingMessageOwnerByMessage(msg).getId());
                        newMp.setOwnComponentId(getOutgoingMessageOwnerByMessage(msg)
                                .getComponentId());
                        break;
                    default:
                        break;
                }
                app.getEntityManager().persist(newMp);
                // Set only after the properties persist succeeds; an exception before this point
                // leaves it false.
                saved = true;
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        } catch (ProtocolException e) {
            Logger.e(e.getMessage(), e);
        }
        return saved;
    }

    /**
     * Asks the notification utility whether a notification should be shown now. Handlers check
     * this before calling showNotification.
     */
    protected boolean needNotification(Context context) {
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        return application.getMsgNotificationUtil().need();
    }

    protected void showNotification(Context context, Intent notificationIntent, String title,
            String body, Message message) {
        EltetecApplication application = (EltetecApplication) context.getApplicationContext();
        // The chat user passed along is always built from the sender's id and component id plus
        // the message type, whatever the direction.
        application.getMsgNotificationUtil().showNotification(notificationIntent, title, body,
                new ActivityChatUser(message.getFrom().getId(), message.getFrom()
                        .getComponentId(), message.getMessageType()));
    }

}

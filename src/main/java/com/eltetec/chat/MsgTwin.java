/*
 * Pairs a protocol Message with its MessageProperties under one UUID, so the two can be passed and
 * looked up as a single object.
 */
package com.eltetec.chat;

import com.syrenia.im.protocol.packet.Message;
import com.eltetec.entity.MessageProperties;

import java.util.UUID;

public class MsgTwin {
    private UUID msgId;
    private Message message;
    private MessageProperties imMessage;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public MsgTwin() {
    }

    public MsgTwin(UUID msgId, Message message, MessageProperties imMessage) {
        this.msgId = msgId;
        this.message = message;
        this.imMessage = imMessage;
    }

    public UUID getMsgId() {
        return msgId;
    }

    public void setMsgId(UUID msgId) {
        this.msgId = msgId;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public MessageProperties getImMessage() {
        return imMessage;
    }

    public void setImMessage(MessageProperties imMessage) {
        this.imMessage = imMessage;
    }
}

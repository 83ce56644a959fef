/*
 * Receipt packet of type 0x04 that acknowledges a message by its UUID. The body holds the id, then
 * one byte with the status in the top bit and the way in the lower seven bits, then a received
 * time only when the way is client-to-client. The createReceipt overloads build a receipt from a
 * Message or from a bare id. arriveTime and dbTime are held on the object but are not written or
 * read by the body methods.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public class MessageReceipt extends Packet {
    public static final int WAY_SERVER_TO_CLIENT                    = 0;
    public static final int WAY_CLIENT_TO_SERVER                    = 1;
    public static final int WAY_CLIENT_TO_CLIENT                    = 2;
    public static final int WAY_CLIENT_TO_CLIENT_CONFIRM            = 3;

    public static final int MESSAGE_DELIVERED                       = 1;
    public static final int MESSAGE_OFFLINE                         = 2;
    public static final int MESSAGE_RECEIVED                        = 3;
    public static final int MESSAGE_RECEIPT_OFFLINE                 = 4;
    public static final int MESSAGE_RECEIPT_DELIVERED               = 5;

    public static final int STATUS_SUCCESS                          = 0;
    public static final int STATUS_FAILED                           = 1;




    public static final int TYPE_RECEIPT                            = 0x04;
    private UUID messageId;
    private int way;
    private int status;
    private long receivedTime;
    private long arriveTime;
    private int dbTime;

    public int getDbTime() {
        return dbTime;
    }

    public void setDbTime(int dbTime) {
        this.dbTime = dbTime;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    /**
     * Takes only the message's id. receivedTime stays 0 until it is set.
     */
    public static MessageReceipt createReceipt(Message msg,int way,int status){
        MessageReceipt r = new MessageReceipt();
        r.setWay(way);
        r.setStatus(status);
        r.setMessageId(msg.getId());
        return r;
    }

    public static MessageReceipt createReceipt(UUID msgId,int way,int status){
        MessageReceipt r = new MessageReceipt();
        r.setWay(way);
        r.setStatus(status);
        r.setMessageId(msgId);
        return r;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public UUID getMessageId() {
        return messageId;
    }

    public void setMessageId(UUID messageId) {
        this.messageId = messageId;
    }

    @Override
    public int getPacketType() {
        return TYPE_RECEIPT;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        this.messageId = buffer.getUUID();
        int v = buffer.getByte();
        // Status decodes to 1 whenever the top bit is set and to 0 otherwise, so values other than
        // 0 and 1 do not survive a round trip. Example: byte 0x82 gives status failed and way 2,
        // and a long time follows.
        this.status = (v & 0x80) > 0 ? 1:0;
        this.way = v & 0x7F;
        // The received time is present only for way 2. The confirm way, 3, and the others carry no
        // time, so both sides must read the way before deciding whether to read further.
        if(this.way == WAY_CLIENT_TO_CLIENT){
            this.receivedTime = buffer.getLong();
        }
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        buffer.writeUUID(this.messageId);
        // The status bit is added rather than OR-ed, so way must stay below 0x80 or it would carry
        // into the status bit. A positive status is written as 0x80.
        buffer.writeByte((status > 0?0x80:0)+ way);
        if(this.way == WAY_CLIENT_TO_CLIENT){
            buffer.writeLong(this.receivedTime);
        }
    }
}

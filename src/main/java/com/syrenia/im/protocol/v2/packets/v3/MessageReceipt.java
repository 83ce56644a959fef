/*
 * Holds a receipt for one message, named by a UUID, with a way code, a success or failure status
 * and a received time. MessageReceiptCodec packs the way and the status into one byte and carries
 * the received time only for client-to-client receipts. The packet reports version 3 and links to
 * no earlier or later version.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

public class MessageReceipt extends Packet {

    /**
     * Way codes share a byte with the status flag, so each must stay within 0 to 127.
     */
    public static final int WAY_SERVER_TO_CLIENT = 0;
    public static final int WAY_CLIENT_TO_SERVER = 1;
    public static final int WAY_CLIENT_TO_CLIENT = 2;
    public static final int WAY_CLIENT_TO_CLIENT_CONFIRM = 3;
    public static final int WAY_SYNC_MESSAGE_CONFIRM = 4;
    public static final int WAY_ALL_OFFLINE_CONFIRM = 6;

    /**
     * On decode any set high bit becomes STATUS_FAILED, so only these two values come back from
     * the wire.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;

    private UUID messageId;

    private int way = WAY_SERVER_TO_CLIENT;
    private int status = STATUS_SUCCESS;

    /**
     * Sent only when way is WAY_CLIENT_TO_CLIENT; for other ways it stays 0 after decoding.
     */
    private long receivedTime;

    public UUID getMessageId() {
        return messageId;
    }

    public void setMessageId(UUID messageId) {
        this.messageId = messageId;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    @Override
    public int getPacketVersion() {
        return 3;
    }

    @Override
    public int getPacketType() {
        return PacketTypes.MESSAGE_RECEIPT;
    }

    @Override
    public Packet previousVersion() {
        return null;
    }

    @Override
    public Packet nextVersion() {
        return null;
    }
}

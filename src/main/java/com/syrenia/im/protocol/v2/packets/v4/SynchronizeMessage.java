/*
 * Offline entry of the sync kind that pairs a message packet with an optional client receipt. The
 * codec encodes a null receipt as a receipt header with zero length and decodes that back to null.
 * packetTime is not part of the encoding.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;

public class SynchronizeMessage extends OfflinePacket {
    private Packet message;
    private Packet clientReceipt;
    private long packetTime;

    public Packet getMessage() {
        return message;
    }

    public void setMessage(Packet message) {
        this.message = message;
    }

    public Packet getClientReceipt() {
        return clientReceipt;
    }

    public void setClientReceipt(Packet clientReceipt) {
        this.clientReceipt = clientReceipt;
    }

    @Override
    public int getType() {
        return TYPE_SYNC_MESSAGE;
    }

    @Override
    public long getPacketTime() {
        return packetTime;
    }

    public void setPacketTime(long packetTime) {
        this.packetTime = packetTime;
    }
}

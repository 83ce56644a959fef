/*
 * Wraps one decoded receipt packet as an offline entry of the client-receipt kind. The offline
 * codec reads and writes only the wrapped packet; packetTime is not part of that encoding.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;

public class OfflineClientReceipt extends OfflinePacket {
    private Packet messageReceipt;
    private long packetTime;

    @Override
    public int getType() {
        return TYPE_CLIENT_RECEIPT;
    }

    @Override
    public long getPacketTime() {
        return packetTime;
    }

    public void setPacketTime(long packetTime) {
        this.packetTime = packetTime;
    }

    public Packet getMessageReceipt() {
        return messageReceipt;
    }

    public void setMessageReceipt(Packet messageReceipt) {
        this.messageReceipt = messageReceipt;
    }
}

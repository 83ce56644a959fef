/*
 * Wraps one message packet as an offline entry of the offline-message kind. The offline codec
 * serializes the wrapped packet through its own packet-type codec; packetTime is not part of that
 * encoding.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;

public class OfflineMessage extends OfflinePacket {
    private Packet message;
    private long packetTime;

    @Override
    public int getType() {
        return TYPE_OFFLINE_MESSAGE;
    }

    @Override
    public long getPacketTime() {
        return packetTime;
    }

    public void setPacketTime(long packetTime) {
        this.packetTime = packetTime;
    }

    public Packet getMessage() {
        return message;
    }

    public void setMessage(Packet message) {
        this.message = message;
    }
}

/*
 * Sends a single long timestamp as packet type 17; the body is just that long, written and read in
 * the same position.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class ServerTime extends Packet {
    public static final int TYPE = 17;

    /**
     * Defaults to the wall-clock millis at construction, so a packet encoded without setServerTime
     * carries its creation time; decodeBody overwrites it.
     */
    private long serverTime = System.currentTimeMillis();

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public int getPacketType() {
        return TYPE;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        serverTime = buffer.getLong();
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        buffer.writeLong(serverTime);
    }
}

/*
 * The same single-long timestamp as ServerTime, but shaped as a packet extension with ID 7, so it
 * rides alongside another packet instead of being one.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class ServerTimePacketExtension implements PacketExtension {
    public static final int ID = 7;

    /**
     * Starts as the current millis and is replaced by decode.
     */
    private long serverTime = System.currentTimeMillis();

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeLong(serverTime);
    }

    @Override
    public void decode(PacketBuffer buffer) throws ProtocolException {
        serverTime = buffer.getLong();
    }
}

/*
 * Base class for the entries carried in an offline-messages batch. Each subclass reports one of
 * the four TYPE codes. The codec writes that code as the entry's leading byte and switches on it
 * when decoding. Decode sets both protocol-version fields to the connection's version.
 */
package com.syrenia.im.protocol.v2.packets.v4;

public abstract class OfflinePacket {
    public static final int TYPE_OFFLINE_MESSAGE = 0;
    public static final int TYPE_SYNC_MESSAGE = 1;
    public static final int TYPE_CLIENT_RECEIPT = 2;
    public static final int TYPE_NOTIFICATION = 3;

    private int packetProtocolVersion;
    private int incomingProtocolVersion;

    public int getPacketProtocolVersion() {
        return packetProtocolVersion;
    }

    public void setPacketProtocolVersion(int packetProtocolVersion) {
        this.packetProtocolVersion = packetProtocolVersion;
    }

    public int getIncomingProtocolVersion() {
        return incomingProtocolVersion;
    }

    public void setIncomingProtocolVersion(int incomingProtocolVersion) {
        this.incomingProtocolVersion = incomingProtocolVersion;
    }

    private int type;
    public abstract int getType();
    public abstract long getPacketTime();
}

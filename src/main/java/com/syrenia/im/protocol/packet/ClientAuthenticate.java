/*
 * Login request, packet type 0. encodeBody writes a one-byte client type, a two-byte numeric
 * version, then the user and password strings, and decodeBody reads them back in the same order.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

/**
 * 客户端认证. Body: client type (1 byte), client version (2 bytes), user, password.
 */
public class ClientAuthenticate extends Packet {

    public static final int TYPE_CLIENT_AUTHENTICATE = 0x00;

    /**
     * Sent as a single byte, so it must stay within one byte's range to survive a round trip.
     */
    private int clientType;

    /**
     * Sent as two bytes by writeShort, so it must fit in 16 bits. For example, 300 fits but 70000
     * does not.
     */
    private int clientVersion;

    private String user;

    /**
     * Passed to writeString exactly as set; this class does not transform it in any way.
     */
    private String password;

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int getPacketType() {
        return TYPE_CLIENT_AUTHENTICATE;
    }

    /**
     * The order here must match encodeBody. A mismatch would shift every field after it, for
     * example reading part of the user string as the version.
     */
    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        this.clientType = buffer.getByte();
        this.clientVersion = buffer.getShort();
        this.user = buffer.getString();
        this.password = buffer.getString();
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        buffer.writeByte(clientType);
        buffer.writeShort(clientVersion);
        buffer.writeString(user);
        buffer.writeString(password);
    }
}

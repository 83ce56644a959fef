/*
 * Packet type 2 of the PacketBuffer protocol. It holds the accepted session id and the user's
 * identity; encodeBody writes these and decodeBody reads them back in one shared field order.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

/**
 * 认证成功. Body: session UUID, user id, user name; the user's session data follows as extension 6.
 */
public class AuthenticateSuccess extends Packet {

    /**
     * Value returned by getPacketType. It identifies this class among the Packet subclasses;
     * ClientAuthenticate uses 0.
     */
    public static final int TYPE_AUTHENTICATE_SUCCESS = 0x02;

    private UUID sessionId;

    private String userId;

    private String userName;

    public UUID getSessionId() {
        return sessionId;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int getPacketType() {
        return TYPE_AUTHENTICATE_SUCCESS;
    }

    /**
     * Must read the fields in exactly the order encodeBody writes them. Reordering one method
     * alone would misread every field after the first difference.
     */
    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        this.sessionId = buffer.getUUID();
        this.userId = buffer.getString();
        this.userName = buffer.getString();
    }

    /**
     * Writes only these three fields; no extension data is produced by this method.
     */
    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        buffer.writeUUID(sessionId);
        buffer.writeString(userId);
        buffer.writeString(userName);
    }
}

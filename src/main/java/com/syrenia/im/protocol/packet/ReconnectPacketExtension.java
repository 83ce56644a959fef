/*
 * Authentication extension 2 that holds one UUID. encode and decode are each a single UUID write
 * or read, and the ID constant is not part of the body.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

/**
 * Extension 2 of the client authentication: the session UUID of the connection being resumed.
 */
public class ReconnectPacketExtension implements PacketExtension {
    public static final int ID = 2;

    /**
     * Null until set; encode passes it to writeUUID without checking it first.
     */
    private UUID sessionId;

    public UUID getSessionId() {
        return sessionId;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeUUID(sessionId);
    }

    @Override
    public void decode(PacketBuffer buffer) throws ProtocolException {
        this.sessionId = buffer.getUUID();
    }
}

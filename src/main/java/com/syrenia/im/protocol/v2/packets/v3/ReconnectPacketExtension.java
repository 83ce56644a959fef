/*
 * Embedded extension that carries one session UUID and reports version 3, with no linked earlier
 * or later version. ReconnectPacketExtensionCodec writes that UUID, and deepCopy produces an
 * independent extension object.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.EmbedPacket;

import java.util.UUID;

public class ReconnectPacketExtension implements EmbedPacket {

    /**
     * Fixed identifier of this extension kind.
     */
    public static final int ID = 2;

    private UUID sessionId;

    public ReconnectPacketExtension(UUID sessionId) {
      this.sessionId = sessionId;
    }

    /**
     * Leaves sessionId null until it is set or decoded.
     */
    public ReconnectPacketExtension() {
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int getPacketVersion() {
        return 3;
    }

    @Override
    public EmbedPacket previousVersion() {
        return null;
    }

    @Override
    public EmbedPacket nextVersion() {
        return null;
    }

    /**
     * UUID is immutable, so the copy shares the same session id instance.
     */
    @Override
    public EmbedPacket deepCopy() {
      ReconnectPacketExtension pe = new ReconnectPacketExtension();
      pe.sessionId = this.sessionId;
      return pe;
    }
}

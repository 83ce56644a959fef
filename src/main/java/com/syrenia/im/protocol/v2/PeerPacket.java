/*
 * Base for packets routed between two peers, carrying a correlation id plus from and to addresses
 * that PeerPacketCodec writes ahead of each body; from and to start null and must be set before
 * encoding.
 */
package com.syrenia.im.protocol.v2;

import java.util.UUID;

public abstract class PeerPacket extends Packet {
    private UUID id;
    private PeerId from;
    private PeerId to;

    public PeerPacket() {
        this.id = UUID.randomUUID();
    }

    /**
     * The reply takes this packet's id and swapped endpoints, sharing the same PeerId objects
     * rather than copies of them.
     */
    public void setReply(PeerPacket replyPacket) {
        replyPacket.setId(this.id);
        replyPacket.setFrom(this.to);
        replyPacket.setTo(this.from);
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public PeerId getFrom() {
        return from;
    }

    public void setFrom(PeerId from) {
        this.from = from;
    }

    public PeerId getTo() {
        return to;
    }

    public void setTo(PeerId to) {
        this.to = to;
    }
}

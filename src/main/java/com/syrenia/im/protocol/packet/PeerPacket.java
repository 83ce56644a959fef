/*
 * Adds a packet id and sender and receiver addresses to a packet. Body codecs call encodeFromTo
 * and decodeFromTo for these fields, as Notification does before its own fields.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public abstract class PeerPacket extends Packet {

    /**
     * Each new instance gets a random id until another one is set or decoded.
     */
    private UUID id = UUID.randomUUID();
    private PeerId from;
    private PeerId to;

    /**
     * Fills the given packet as a reply to this one: the same id, with from and to swapped.
     */
    public void setReply(PeerPacket packet) {
        packet.setId(this.id);
        packet.setFrom(this.to);
        packet.setTo(this.from);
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

    protected void encodeFromTo(PacketBuffer buffer) throws ProtocolException {
        // From and to must both be set. The wire order is id, from component, from id, to
        // component, to id, and decodeFromTo reads them in the same order.
        buffer.writeUUID(this.id);

        buffer.writeString(this.from.getComponentId());
        buffer.writeString(this.from.getId());

        buffer.writeString(this.to.getComponentId());
        buffer.writeString(this.to.getId());
    }

    protected void decodeFromTo(PacketBuffer buffer) throws ProtocolException {
        this.id = buffer.getUUID();

        // The component id is read before the id, matching encodeFromTo, and then passed to PeerId
        // in its id-first order.
        String fromComponentId = buffer.getString();
        String fromId = buffer.getString();
        this.from = new PeerId(fromId, fromComponentId);

        String toComponentId = buffer.getString();
        String toId = buffer.getString();

        this.to = new PeerId(toId, toComponentId);
    }
}

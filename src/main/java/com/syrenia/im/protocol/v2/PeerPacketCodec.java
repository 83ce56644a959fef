/*
 * Encodes and decodes the header shared by peer packets: the packet UUID, the sender's component
 * id and id, then the receiver's component id and id. Protocol version 3 uses just that; every
 * other version adds a flag byte after each peer and, when the flag is set, that peer's session
 * UUID. Encoder and decoder must see the same protocol version, or the streams misalign.
 */
package com.syrenia.im.protocol.v2;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

public abstract class PeerPacketCodec<T extends PeerPacket> extends PacketCodec<T> {

    protected void encodeFromTo(PeerPacket packet, PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
        if (context.getProtocolVersion() == 3) {
            buffer.writeUUID(packet.getId());

            buffer.writeString(packet.getFrom().getComponentId());
            buffer.writeString(packet.getFrom().getId());

            buffer.writeString(packet.getTo().getComponentId());
            buffer.writeString(packet.getTo().getId());
        } else {
            buffer.writeUUID(packet.getId());

            buffer.writeString(packet.getFrom().getComponentId());
            buffer.writeString(packet.getFrom().getId());

            // sessionId if exists
            if (packet.getFrom().getSessionId() != null) {
                // Flag 1 means a session UUID follows and 0 means none, so the decoder knows
                // whether to read one. Example: a sender with a session and a receiver without
                // gives UUID, two strings, 1, UUID, two strings, 0.
                buffer.writeByte(1);
                buffer.writeUUID(packet.getFrom().getSessionId());
            } else {
                buffer.writeByte(0);
            }

            buffer.writeString(packet.getTo().getComponentId());
            buffer.writeString(packet.getTo().getId());

            // sessionId if exists
            if (packet.getTo().getSessionId() != null) {
                buffer.writeByte(1);
                buffer.writeUUID(packet.getTo().getSessionId());
            } else {
                buffer.writeByte(0);
            }
        }
    }

    protected void decodeFromTo(PeerPacket packet, PacketBuffer buffer, PacketCodecContext context) throws ProtocolException {
        if (context.getProtocolVersion() == 3) {
            packet.setId(buffer.getUUID());

            String fromComponentId = buffer.getString();
            String fromId = buffer.getString();
            // The wire order is component id then id, but the PeerId constructor takes the id
            // first, hence the swapped arguments.
            packet.setFrom(new PeerId(fromId, fromComponentId));

            String toComponentId = buffer.getString();
            String toId = buffer.getString();
            packet.setTo(new PeerId(toId, toComponentId));
        } else {
            packet.setId(buffer.getUUID());

            String fromComponentId = buffer.getString();
            String fromId = buffer.getString();

            packet.setFrom(new PeerId(fromId, fromComponentId));
            // sessionId if exists
            if (buffer.getByte() > 0) {
                packet.getFrom().setSessionId(buffer.getUUID());
            }

            String toComponentId = buffer.getString();
            String toId = buffer.getString();
            packet.setTo(new PeerId(toId, toComponentId));
            // sessionId if exists
            if (buffer.getByte() > 0) {
                packet.getTo().setSessionId(buffer.getUUID());
            }
        }
    }
}

/*
 * Type-9 packet with an empty body. Both encodeBody and decodeBody do nothing, so the packet's
 * type is all it conveys.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

/**
 * Packet type 9. Nothing in the client sends or reads it, so it carries no body; the later protocol
 * leaves type 9 unassigned.
 */
public class RequestFileTransfer extends Packet {
    public static final int TYPE_REQUEST_FILE_TRANSFER = 9;

    @Override
    public int getPacketType() {
        return TYPE_REQUEST_FILE_TRANSFER;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
    }
}

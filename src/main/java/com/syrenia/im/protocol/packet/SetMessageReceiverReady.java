/*
 * A bodiless packet of type 6: the type code alone is the message, so both body methods write and
 * read nothing.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class SetMessageReceiverReady extends Packet {
    public static final int TYPE_SET_MSG_RECEIVER_READY = 6;

    @Override
    public int getPacketType() {
        return TYPE_SET_MSG_RECEIVER_READY;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {

    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {

    }
}

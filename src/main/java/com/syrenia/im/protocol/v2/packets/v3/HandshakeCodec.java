/*
 * Serializes a Handshake body as a two-byte version followed by a one-byte connection type, with
 * no peer addresses. decode reads the two fields in the same order that encode writes them.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class HandshakeCodec extends PacketCodec<Handshake>
{

    @Override
    public void decode(Handshake packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        packet.setVersion(bodyBuffer.getShort());
        packet.setConnectionType(bodyBuffer.getByte());
    }

    @Override
    public void encode(Handshake packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        bodyBuffer.writeShort(packet.getVersion());
        bodyBuffer.writeByte(packet.getConnectionType());
    }

}

/*
 * Encodes and decodes a Command body. The from/to peer addresses handled by PeerPacketCodec come
 * first, then the command type as one byte, then the command id as a two-byte short, and finally
 * the attribute block.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

public class CommandCodec
    extends PeerPacketCodec<Command>
{

    @Override
    public void decode(Command packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        // decode reads fields in exactly the order encode writes them; changing one side without
        // the other shifts every later field.
        decodeFromTo(packet, bodyBuffer, context);
        packet.setCommandType(bodyBuffer.getByte());
        packet.setCommandId(bodyBuffer.getShort());
        packet.getAttributes().decode(bodyBuffer);
    }

    @Override
    public void encode(Command packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        encodeFromTo(packet, bodyBuffer, context);
        bodyBuffer.writeByte(packet.getCommandType());
        bodyBuffer.writeShort(packet.getCommandId());
        packet.getAttributes().encode(bodyBuffer);
    }

}

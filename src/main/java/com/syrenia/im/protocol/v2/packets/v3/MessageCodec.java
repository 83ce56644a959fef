/*
 * Serializes a Message body in a fixed order: from/to peer addresses, one flag byte, the arrival
 * time as a long, the attribute block and the body string. decode reads the fields in the same
 * order that encode writes them.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

public class MessageCodec extends PeerPacketCodec<Message>
{

    @Override
    public void decode(Message packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        decodeFromTo(packet, bodyBuffer, context);
        int flags = bodyBuffer.getByte();
        // The flag byte packs the message type in the low three bits and the business type in the
        // upper five. Example: type 1 with business type 5 encodes as 1 | (5 << 3) = 41, and
        // decoding 41 gives 41 & 7 = 1 and 41 >> 3 = 5.
        packet.setMessageType(flags & 0x7);
        packet.setBusinessType(flags >> 3);
        packet.setArrivedTime(bodyBuffer.getLong());
        packet.getAttributes().decode(bodyBuffer);
        packet.setMessageBody(bodyBuffer.getString());
    }

    @Override
    public void encode(Message packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        encodeFromTo(packet, bodyBuffer, context);
        int flags = packet.getMessageType();
        // The message type must stay within 0 to 7 and the business type within 0 to 31, or their
        // bits overlap or fall outside the single byte.
        flags |= (packet.getBusinessType() << 3);
        bodyBuffer.writeByte(flags);
        bodyBuffer.writeLong(packet.getArrivedTime());
        packet.getAttributes().encode(bodyBuffer);
        bodyBuffer.writeString(packet.getMessageBody());
    }

}

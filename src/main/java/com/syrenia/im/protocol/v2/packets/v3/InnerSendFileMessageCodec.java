/*
 * Serializes InnerSendFileMessage as the from/to peer addresses and a session UUID. Three strings
 * follow: file path, file name and task subject.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

public class InnerSendFileMessageCodec
    extends PeerPacketCodec<InnerSendFileMessage>
{

    @Override
    public void decode(InnerSendFileMessage packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        super.decodeFromTo(packet, bodyBuffer, context);
        packet.setSessionId(bodyBuffer.getUUID());
        // The three strings are read by position alone. If their order here differs from encode,
        // values are silently swapped, since every field has the same type.
        packet.setFilePath(bodyBuffer.getString());
        packet.setFileName(bodyBuffer.getString());
        packet.setTaskSubject(bodyBuffer.getString());
    }

    @Override
    public void encode(InnerSendFileMessage packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        super.encodeFromTo(packet, bodyBuffer, context);
        bodyBuffer.writeUUID(packet.getSessionId());
        bodyBuffer.writeString(packet.getFilePath());
        bodyBuffer.writeString(packet.getFileName());
        bodyBuffer.writeString(packet.getTaskSubject());
    }

}

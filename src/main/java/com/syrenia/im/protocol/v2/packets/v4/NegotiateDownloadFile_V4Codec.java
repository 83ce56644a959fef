/*
 * Serializes the download-negotiation body as a fixed sequence: session UUID, file UUID, then a
 * long start offset. decode must read these fields in exactly the order encode writes them. The
 * body carries no tags or lengths, so any change to the order shifts every later field.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class NegotiateDownloadFile_V4Codec extends PacketCodec<NegotiateDownloadFile_V4> {
    @Override
    public void decode(NegotiateDownloadFile_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        packet.setSessionId(bodyBuffer.getUUID());

        packet.setDownloadFileId(bodyBuffer.getUUID());

        packet.setStartOffset(bodyBuffer.getLong());
    }

    @Override
    public void encode(NegotiateDownloadFile_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeUUID(packet.getSessionId());
        bodyBuffer.writeUUID(packet.getDownloadFileId());
        bodyBuffer.writeLong(packet.getStartOffset());
    }
}

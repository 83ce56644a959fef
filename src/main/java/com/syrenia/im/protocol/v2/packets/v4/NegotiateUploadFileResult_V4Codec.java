/*
 * Encodes and decodes the upload-negotiation result, whose layout depends on its status byte.
 * Every body starts with the status and a file UUID. Status 1 adds a proxy host, a proxy port and
 * a start offset. Status 2 adds a second UUID. Any other status ends the body after the file UUID.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class NegotiateUploadFileResult_V4Codec extends PacketCodec<NegotiateUploadFileResult_V4> {
    @Override
    public void decode(NegotiateUploadFileResult_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        packet.setStatus(bodyBuffer.getByte());
        packet.setFileId(bodyBuffer.getUUID());

        // This branch mirrors encode exactly. The status byte alone decides which trailing fields
        // are present, so the status must be read before them and both sides must use the same
        // status codes.
        if (packet.getStatus() == 1) {
            packet.setProxyHost(bodyBuffer.getString());
            packet.setProxyPort(bodyBuffer.getShort());
            packet.setStartOffset(bodyBuffer.getLong());
        } else if (packet.getStatus() == 2) {
            packet.setReusedFileId(bodyBuffer.getUUID());
        }
    }

    @Override
    public void encode(NegotiateUploadFileResult_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeByte(packet.getStatus());
        bodyBuffer.writeUUID(packet.getFileId());

        if (packet.getStatus() == 1) {
            bodyBuffer.writeString(packet.getProxyHost());
            bodyBuffer.writeShort(packet.getProxyPort());
            bodyBuffer.writeLong(packet.getStartOffset());
        } else if (packet.getStatus() == 2) {
            bodyBuffer.writeUUID(packet.getReusedFileId());
        }
    }
}

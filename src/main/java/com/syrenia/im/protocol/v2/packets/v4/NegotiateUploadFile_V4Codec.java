/*
 * Converts the upload-negotiation request to and from bytes: file UUID, name, size, MIME type,
 * length-prefixed hash, relay flag, a transfer-type byte, that transfer type's own fields, then
 * extensions. The transfer type is built through the Version for the connection's protocol
 * version, so the accepted type codes follow that version.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.VersionManager;

public class NegotiateUploadFile_V4Codec extends PacketCodec<NegotiateUploadFile_V4> {
    @Override
    public void decode(NegotiateUploadFile_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        packet.setFileId(bodyBuffer.getUUID());

        packet.setFileName(bodyBuffer.getString());

        packet.setFileSize(bodyBuffer.getLong());

        packet.setMimeType(bodyBuffer.getString());

        packet.setHash(bodyBuffer.getPrefixedBytes());

        // Any positive byte counts as true; encode only ever writes 1 or 0.
        packet.setRelayTransfer(bodyBuffer.getByte() > 0);

        int type = (int) bodyBuffer.getByte();

        Version version = VersionManager.getInstance().getVersion(context.getProtocolVersion());
        FileTransferType transferType = version.createFileTransferType(type);
        // An unrecognized code aborts decoding. Without a matching transfer type object, the
        // type-specific fields that follow cannot be read.
        if (transferType == null) {
            throw new ProtocolException("Unknown file transfer type = " + type);
        }

        transferType.decode(bodyBuffer, context);

        packet.setType(transferType);

        // Extensions are optional on read. A body that ends after the transfer-type fields decodes
        // with extensions left untouched, although encode always writes them.
        if (bodyBuffer.hasRemaining()) {
            packet.getExtensions().decode(bodyBuffer, context);
        }
    }

    @Override
    public void encode(NegotiateUploadFile_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeUUID(packet.getFileId());
        bodyBuffer.writeString(packet.getFileName());
        bodyBuffer.writeLong(packet.getFileSize());
        bodyBuffer.writeString(packet.getMimeType());
        bodyBuffer.writePrefixedBytes(packet.getHash());
        bodyBuffer.writeByte(packet.isRelayTransfer() ? 1 : 0);
        bodyBuffer.writeByte(packet.getType().getType());

        packet.getType().encode(bodyBuffer, context);

        packet.getExtensions().encode(bodyBuffer, context);
    }
}

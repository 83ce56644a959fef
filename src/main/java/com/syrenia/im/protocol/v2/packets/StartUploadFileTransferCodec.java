/*
 * Reads and writes the body of a StartUploadFileTransfer, first through the base class's from/to
 * step and then as session UUID, receiver component id, receiver id, file name, size, MIME type,
 * length-prefixed hash and a relay flag byte. decode and encode must list the fields in the same
 * order, or every later field is read from the wrong offset.
 */
package com.syrenia.im.protocol.v2.packets;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.PeerPacketCodec;
import com.syrenia.im.protocol.v2.packets.v3.StartUploadFileTransfer;

public class StartUploadFileTransferCodec extends PeerPacketCodec<StartUploadFileTransfer> {

    @Override
    public void decode(StartUploadFileTransfer packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        super.decodeFromTo(packet, bodyBuffer, context);
        packet.setSessionId(bodyBuffer.getUUID());
        // The component id comes before the id on the wire, while the PeerId constructor takes the
        // id first, so these two reads must not be swapped.
        String receiverComponentId = bodyBuffer.getString();
        String receiverId = bodyBuffer.getString();
        packet.setReceiver(new PeerId(receiverId, receiverComponentId));
        packet.setFileName(bodyBuffer.getString());
        packet.setFileSize(bodyBuffer.getLong());
        packet.setMimeType(bodyBuffer.getString());
        packet.setHash(bodyBuffer.getPrefixedBytes());
        // Only a value above zero reads as true; encode writes 1 or 0.
        packet.setRelayTransfer(bodyBuffer.getByte() > 0);
    }

    @Override
    public void encode(StartUploadFileTransfer packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        super.encodeFromTo(packet, bodyBuffer, context);
        bodyBuffer.writeUUID(packet.getSessionId());
        // getReceiver must not return null here, or encode throws before the receiver fields are
        // written.
        bodyBuffer.writeString(packet.getReceiver().getComponentId());
        bodyBuffer.writeString(packet.getReceiver().getId());
        bodyBuffer.writeString(packet.getFileName());
        bodyBuffer.writeLong(packet.getFileSize());
        bodyBuffer.writeString(packet.getMimeType());
        bodyBuffer.writePrefixedBytes(packet.getHash());
        bodyBuffer.writeByte(packet.isRelayTransfer() ? (byte) 1 : (byte) 0);
    }
}

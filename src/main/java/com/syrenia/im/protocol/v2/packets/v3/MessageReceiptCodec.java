/*
 * Writes a MessageReceipt as a UUID, then a flag byte, then an eight-byte time only for
 * client-to-client receipts. Decode reads the same order and uses the decoded way to decide
 * whether the time follows.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class MessageReceiptCodec extends PacketCodec<MessageReceipt> {

    @Override
    public void decode(MessageReceipt packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        packet.setMessageId(bodyBuffer.getUUID());
        // high bit carries the status, the lower seven bits the way
        int v = bodyBuffer.getByte();
        // Example: byte 0x82 gives STATUS_FAILED and way 2, so a long is read next.
        packet.setStatus((v & 0x80) > 0 ? MessageReceipt.STATUS_FAILED : MessageReceipt.STATUS_SUCCESS);
        packet.setWay(v & 0x7f);

        if (packet.getWay() == MessageReceipt.WAY_CLIENT_TO_CLIENT) {
            packet.setReceivedTime(bodyBuffer.getLong());
        }
    }

    @Override
    public void encode(MessageReceipt packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeUUID(packet.getMessageId());
        // Any status above zero sets bit 7, so a status of 1 with way 3 writes 0x83.
        bodyBuffer.writeByte((packet.getStatus() > 0 ? 1 << 7 : 0) + packet.getWay());

        if (packet.getWay() == MessageReceipt.WAY_CLIENT_TO_CLIENT) {
            bodyBuffer.writeLong(packet.getReceivedTime());
        }
    }

}

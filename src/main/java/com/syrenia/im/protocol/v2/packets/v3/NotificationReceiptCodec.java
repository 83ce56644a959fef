package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

/**
 * Writes and reads a notification receipt as nothing but its 16-byte notification UUID.
 */
public class NotificationReceiptCodec extends PacketCodec<NotificationReceipt> {

    @Override
    public void decode(NotificationReceipt packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        // The whole body is this one UUID; no further fields follow.
        packet.setNotificationId(bodyBuffer.getUUID());
    }

    @Override
    public void encode(NotificationReceipt packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeUUID(packet.getNotificationId());
    }
}

/*
 * Maps the packet's only field to a one-byte body. encode writes 1 for true and 0 for false.
 * decode treats any byte greater than zero as true, so 1 round-trips to true and 0 to false.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class SetMessageReceiverReady_V4Codec extends PacketCodec<SetMessageReceiverReady_V4> {
    @Override
    public void decode(SetMessageReceiverReady_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        packet.setFetchOfflineMessageImmediately(bodyBuffer.getByte() > 0);
    }

    @Override
    public void encode(SetMessageReceiverReady_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
        bodyBuffer.writeByte(packet.isFetchOfflineMessageImmediately() ? 1 : 0);
    }
}

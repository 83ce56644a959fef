/*
 * Serializes a CommonResult body as the from/to peer addresses followed by a single two-byte state
 * value, with decode reading the fields in the order encode writes them.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

public class CommonResultCodec extends PeerPacketCodec<CommonResult>
{

    @Override
    public void decode(CommonResult packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        super.decodeFromTo(packet, bodyBuffer, context);
        packet.setState(bodyBuffer.getShort());
    }

    @Override
    public void encode(CommonResult packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        // The state must follow the peer header here, because that is where decode looks for it.
        super.encodeFromTo(packet, bodyBuffer, context);
        bodyBuffer.writeShort(packet.getState());
    }

}

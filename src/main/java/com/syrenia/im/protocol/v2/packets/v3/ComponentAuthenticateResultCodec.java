/*
 * Carries the outcome of component authentication as a single result byte. The body holds nothing
 * else, so decode and encode each touch exactly one field.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ComponentAuthenticateResultCodec
    extends PacketCodec<ComponentAuthenticateResult>
{

    public ComponentAuthenticateResultCodec()
    {
    }

    @Override
    public void decode(ComponentAuthenticateResult packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        packet.setResult(bodyBuffer.getByte());
    }

    @Override
    public void encode(ComponentAuthenticateResult packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        bodyBuffer.writeByte(packet.getResult());
    }

}

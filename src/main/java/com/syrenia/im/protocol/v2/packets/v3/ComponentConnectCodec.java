/*
 * Serializes the ComponentConnect body, which consists only of the component id written as a
 * string by PacketBuffer; decode reads that one string back.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ComponentConnectCodec
    extends PacketCodec<ComponentConnect>
{

    public ComponentConnectCodec()
    {
    }

    @Override
    public void decode(ComponentConnect packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        packet.setComponentId(bodyBuffer.getString());
    }

    @Override
    public void encode(ComponentConnect packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        bodyBuffer.writeString(packet.getComponentId());
    }

}

/*
 * Serializes ComponentConnectResult as the component id string followed by a one-byte result, so
 * the answer names the component it concerns.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ComponentConnectResultCodec
    extends PacketCodec<ComponentConnectResult>
{

    public ComponentConnectResultCodec()
    {
    }

    @Override
    public void decode(ComponentConnectResult packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        packet.setComponentId(bodyBuffer.getString());
        // The result byte follows the string, so it can be read only after the whole id has been
        // consumed.
        packet.setResult(bodyBuffer.getByte());
    }

    @Override
    public void encode(ComponentConnectResult packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        bodyBuffer.writeString(packet.getComponentId());
        bodyBuffer.writeByte(packet.getResult());
    }

}

/*
 * Encodes the device id extension as a single UUID written by PacketBuffer, and decodes it by
 * reading that UUID back into the packet.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class DeviceIdPacketExtensionCodec
    extends EmbedPacketCodec<DeviceIdPacketExtension>
{

    @Override
    public void decode(DeviceIdPacketExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        packet.setDeviceId(bodyBuffer.getUUID());
    }

    @Override
    public void encode(DeviceIdPacketExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        bodyBuffer.writeUUID(packet.getDeviceId());
    }

}

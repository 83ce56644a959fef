/*
 * Serializes the ComponentAuthenticate body. It writes the secret key string, the site string and
 * a one-byte cluster flag. Only when that flag is set does a length-prefixed cluster address
 * follow.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ComponentAuthenticateCodec
    extends PacketCodec<ComponentAuthenticate>
{

    public ComponentAuthenticateCodec()
    {
    }

    @Override
    public void decode(ComponentAuthenticate packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        packet.setSecretKey(bodyBuffer.getString());
        packet.setSite(bodyBuffer.getString());
        // Any byte above zero enables clustering. The flag has to be decoded before the address
        // because it decides whether any address bytes are present at all.
        packet.setEnableCluster(bodyBuffer.getByte() > 0);
        if (packet.isEnableCluster())
        {
            packet.setClusterAddress(bodyBuffer.getPrefixedBytes());
        }
    }

    @Override
    public void encode(ComponentAuthenticate packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException
    {
        bodyBuffer.writeString(packet.getSecretKey());
        bodyBuffer.writeString(packet.getSite());
        // Writes 1 or 0. When clustering is off no address bytes follow, so the receiver must read
        // 0 here to stop.
        bodyBuffer.writeByte(packet.isEnableCluster() ? 1 : 0);
        if (packet.isEnableCluster())
        {
            bodyBuffer.writePrefixedBytes(packet.getClusterAddress());
        }
    }

}

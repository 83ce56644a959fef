/*
 * Holds, for one protocol version, a registry that maps extension type numbers to embedded packet
 * classes and maps those classes to their codecs. Subclasses supply the version code and the
 * lookups for packets, packet codecs and file-transfer types. Registration fills both maps and
 * later lookups read them.
 */
package com.syrenia.im.protocol.v2;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v4.FileTransferType;

import java.util.HashMap;
import java.util.Map;

public abstract class Version
{
    /**
     * Lookups match the exact class, so an unregistered class or a subclass of a registered one
     * gets null.
     */
    private Map<Class<? extends EmbedPacket>, EmbedPacketCodec<?>> embedPacketCodecMap = new HashMap<>();
    private Map<Integer, Class<? extends EmbedPacket>> packetExtensionMap = new HashMap<>();

    public abstract int getVersionCode();

    public abstract Packet createPacket(int packetType) throws ProtocolException;

    public abstract PacketCodec<?> getPacketCodec(int packetType) throws ProtocolException;

    public abstract FileTransferType createFileTransferType(int fileType) throws ProtocolException;

    public EmbedPacketCodec<?> getEmbedPacketCodec(Class<?> clz)
    {
        return embedPacketCodecMap.get(clz);
    }

    public Class<?> getPacketExtensionClass(int extType)
    {
        return packetExtensionMap.get(extType);
    }

    public void registerEmbedPacketCodec(Class<? extends EmbedPacket> cls, EmbedPacketCodec<?> embedPacketCodec)
    {
        embedPacketCodecMap.put(cls, embedPacketCodec);
    }

    public void registerPacketExtension(int extType, Class<? extends EmbedPacket> cls, EmbedPacketCodec<?> codec)
    {
        // Registering the same extType again replaces the class, but the earlier class keeps its
        // codec entry in embedPacketCodecMap.
        packetExtensionMap.put(extType, cls);
        embedPacketCodecMap.put(cls, codec);
    }
}

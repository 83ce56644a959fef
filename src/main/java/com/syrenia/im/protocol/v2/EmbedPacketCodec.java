/*
 * Abstract encoder/decoder for one EmbedPacket type; decode fills an instance the caller already
 * built, as PacketExtensions does after creating one reflectively.
 */
package com.syrenia.im.protocol.v2;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

public abstract class EmbedPacketCodec<T extends EmbedPacket> {
    public abstract void encode(T packet, PacketBuffer outBuffer, PacketCodecContext context) throws ProtocolException;

    public abstract void decode(T packet, PacketBuffer inBuffer, PacketCodecContext context) throws ProtocolException;
}

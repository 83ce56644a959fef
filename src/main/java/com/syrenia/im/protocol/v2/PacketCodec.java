/*
 * Abstract encoder/decoder pair for one Packet type; decode populates a packet passed in rather
 * than returning a new one, and both methods receive the protocol version context.
 */
package com.syrenia.im.protocol.v2;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

public abstract class PacketCodec<T extends Packet> {
    public abstract void encode(T packet, PacketBuffer outBuffer, PacketCodecContext context) throws ProtocolException;

    public abstract void decode(T packet, PacketBuffer inBuffer, PacketCodecContext context) throws ProtocolException;
}

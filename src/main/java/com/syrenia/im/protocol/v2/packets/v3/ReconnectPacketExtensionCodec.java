package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

/**
 * Encodes and decodes a reconnect extension as just its session UUID, with nothing before or after
 * it in the body.
 */
public class ReconnectPacketExtensionCodec extends EmbedPacketCodec<ReconnectPacketExtension> {

  @Override
  public void decode(ReconnectPacketExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
    packet.setSessionId(bodyBuffer.getUUID());
  }

  @Override
  public void encode(ReconnectPacketExtension packet, PacketBuffer bodyBuffer, PacketCodecContext context)
    throws ProtocolException {
    // The body is the session UUID alone, matching decode.
    bodyBuffer.writeUUID(packet.getSessionId());
  }
}

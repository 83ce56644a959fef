package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

/**
 * Carries a server time as one eight-byte long, in both directions.
 */
public class ServerTimeCodec extends PacketCodec<ServerTime> {

  @Override
  public void decode(ServerTime obj, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
    // The body is this single long; its unit is whatever the sender stored.
    obj.setTime(bodyBuffer.getLong());
  }

  @Override
  public void encode(ServerTime obj, PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
    bodyBuffer.writeLong(obj.getTime());
  }
}

package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

/**
 * SetMessageReceiverReady has no fields, so its body is empty. Both methods leave the buffer
 * untouched, and the packet type alone carries the meaning.
 */
public class SetMessageReceiverReadyCodec extends PacketCodec<SetMessageReceiverReady> {
  @Override
  public void decode(SetMessageReceiverReady setMessageReceiverReady, PacketBuffer bodyBuffer,
    PacketCodecContext context) throws ProtocolException {

  }

  @Override
  public void encode(SetMessageReceiverReady setMessageReceiverReady, PacketBuffer bodyBuffer,
    PacketCodecContext context) throws ProtocolException {

  }
}

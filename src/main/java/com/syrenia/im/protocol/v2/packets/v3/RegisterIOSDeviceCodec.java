package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

/**
 * Reads and writes an iOS device registration as a fixed 32-byte device token followed by one flag
 * byte.
 */
public class RegisterIOSDeviceCodec extends PacketCodec<RegisterIOSDevice> {

  @Override
  public void decode(RegisterIOSDevice registerIOSDevice, PacketBuffer bodyBuffer, PacketCodecContext context)
      throws ProtocolException {
    registerIOSDevice.setDeviceToken(bodyBuffer.getBytes(32));
    // The mapping is inverted: byte 0 means dev is true, and any other value means false.
    registerIOSDevice.setDev(bodyBuffer.getByte() == 0);
  }

  @Override
  public void encode(RegisterIOSDevice registerIOSDevice, PacketBuffer bodyBuffer, PacketCodecContext context)
      throws ProtocolException {
    // Written with no length prefix, so the token must be exactly 32 bytes for decode to read it
    // back in step.
    bodyBuffer.write(registerIOSDevice.getDeviceToken());
    bodyBuffer.writeByte(registerIOSDevice.isDev() ? 0 : 1);
  }
}

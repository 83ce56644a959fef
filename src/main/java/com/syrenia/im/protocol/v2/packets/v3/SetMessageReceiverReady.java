package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;

/**
 * Signal packet, type 6 of version 3, whose meaning rests on the type alone.
 */
public class SetMessageReceiverReady extends Packet {
  @Override
  public int getPacketVersion() {
    return 3;
  }

  @Override
  public int getPacketType() {
    return 6;
  }

  @Override
  public Packet previousVersion() {
    return null;
  }

  @Override
  public Packet nextVersion() {
    return null;
  }
}

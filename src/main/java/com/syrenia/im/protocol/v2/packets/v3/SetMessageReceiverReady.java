package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * A version 3 packet with no fields. Its type alone signals that the sender's message receiver is
 * ready.
 */
public class SetMessageReceiverReady extends Packet {
  @Override
  public int getPacketVersion() {
    return 3;
  }

  @Override
  public int getPacketType() {
    return PacketTypes.SET_MESSAGE_RECEIVER_READY;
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

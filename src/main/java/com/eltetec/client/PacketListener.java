package com.eltetec.client;

import com.syrenia.im.protocol.v2.Packet;

/**
 * Callback that receives a Packet together with its ImConnection.
 */
public interface PacketListener {
    void processPacket(ImConnection connection, Packet packet);
}

/*
 * Callback that receives every incoming packet together with the connection it arrived on.
 */
package com.syrenia.im.client;

import com.syrenia.im.protocol.packet.Packet;

public interface PacketListener
{
    public void processPacket(ImConnection connection, Packet message);
}

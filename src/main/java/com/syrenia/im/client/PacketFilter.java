/*
 * Predicate that sendPacketAndWait uses to pick the incoming packet that answers a request.
 */
package com.syrenia.im.client;

import com.syrenia.im.protocol.packet.Packet;

public interface PacketFilter 
{
	public boolean accept(Packet packet);
}

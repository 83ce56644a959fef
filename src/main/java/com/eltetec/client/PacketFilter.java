package com.eltetec.client;

import com.syrenia.im.protocol.v2.Packet;

/**
 * Predicate that accepts or rejects a protocol Packet.
 */
public interface PacketFilter {
	public boolean accept(Packet packet);
}

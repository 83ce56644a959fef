/*
 * Contract for parts that read and write themselves in a PacketBuffer.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public interface PacketSupport {

	void decode(PacketBuffer buffer) throws ProtocolException;
	
	void encode(PacketBuffer buffer) throws ProtocolException;
	
}

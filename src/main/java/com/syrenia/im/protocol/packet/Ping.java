/*
 * Packet with type code 0xFE, which is 254, and no body bytes; decoding and encoding do nothing.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class Ping extends Packet {

	public static final int TYPE_PING     = 0xFE;
	
	@Override
	public int getPacketType() {
		return TYPE_PING;
	}

	@Override
	public void decodeBody(PacketBuffer buffer) throws ProtocolException {
	}

	@Override
	public void encodeBody(PacketBuffer buffer) throws ProtocolException {
	}

}

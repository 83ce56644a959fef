/*
 * Peer packet carrying one state value. It is encoded as a two-byte short after the from/to
 * header, and decodeBody reads the fields back in the same order.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class CommonResult extends PeerPacket {

	public static final int TYPE_COMMON_RESULT = 0xfd;
	
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getPacketType() {
		return TYPE_COMMON_RESULT;
	}

	@Override
	public void decodeBody(PacketBuffer buffer) throws ProtocolException {
		decodeFromTo(buffer);
		this.state = buffer.getShort();
	}

	@Override
	public void encodeBody(PacketBuffer buffer) throws ProtocolException {
		encodeFromTo(buffer);
		buffer.writeShort(this.state);
	}
}

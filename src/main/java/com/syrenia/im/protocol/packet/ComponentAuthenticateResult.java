/*
 * Reply packet whose body is a single result byte, with no from/to header. RESULT_SUCCESS and
 * RESULT_INVALID_SECRET_KEY are the result values defined here.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class ComponentAuthenticateResult extends Packet {

	public static final int TYPE_COMPONENT_AUTH_RESULT = 0x65;

	public static final int RESULT_SUCCESS = 0;

	public static final int RESULT_INVALID_SECRET_KEY = 1;

	/**
	 * Sent with writeByte, so it carries one byte on the wire.
	 */
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public int getPacketType() {
		return TYPE_COMPONENT_AUTH_RESULT;
	}

	@Override
	public void decodeBody(PacketBuffer buffer) throws ProtocolException {
		result = buffer.getByte();
	}

	@Override
	public void encodeBody(PacketBuffer buffer) throws ProtocolException {
		buffer.writeByte(result);
	}
}

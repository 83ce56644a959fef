/*
 * Packet whose body is a single string, the secret key, with no from/to header. encodeBody and
 * decodeBody both use the buffer's string encoding for it.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class ComponentAuthenticate extends Packet {

	public static final int TYPE_COMPONENT_AUTH = 0x64;

	private String secretKey;

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	@Override
	public int getPacketType() {
		return TYPE_COMPONENT_AUTH;
	}

	@Override
	public void decodeBody(PacketBuffer buffer) throws ProtocolException {
		secretKey = buffer.getString();
	}

	@Override
	public void encodeBody(PacketBuffer buffer) throws ProtocolException {
		buffer.writeString(secretKey);
	}

}

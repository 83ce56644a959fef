/*
 * Packet type 0x67 (103 in decimal) that reports the outcome of a component connect. Its body is
 * the component id string followed by the result byte, in the same order for encode and decode.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class ComponentConnectResult extends Packet {

	public static final int TYPE_COMPONENT_CONNECT_RESULT = 0x67;

	private String componentId;

	/**
	 * Written as one byte.
	 */
	private int result;

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public int getPacketType() {
		return TYPE_COMPONENT_CONNECT_RESULT;
	}

	/**
	 * Reads the id first, so the result byte lines up with where encodeBody put it. Reversing the
	 * order would treat the string bytes as the result.
	 */
	@Override
	public void decodeBody(PacketBuffer buffer) throws ProtocolException {
		this.componentId = buffer.getString();
		this.result = buffer.getByte();
	}

	@Override
	public void encodeBody(PacketBuffer buffer) throws ProtocolException {
		buffer.writeString(this.componentId);
		buffer.writeByte(this.result);
	}
}

/*
 * Packet whose body is only the component id string. It is written and read with the buffer's
 * string encoding and has no from/to header.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class ComponentConnect extends Packet {

	public static final int TYPE_COMPONENT_CONNECT = 0x66;

	private String componentId;

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	@Override
	public int getPacketType() {
		return TYPE_COMPONENT_CONNECT;
	}

	@Override
	public void decodeBody(PacketBuffer buffer) throws ProtocolException {
		this.componentId = buffer.getString();
	}

	@Override
	public void encodeBody(PacketBuffer buffer) throws ProtocolException {
		buffer.writeString(this.componentId);
	}

}

/*
 * Version-3 answer to a component connect. It holds the component id alongside the result so that
 * the packet states which component the result belongs to. It has no encode or decode of its own,
 * and both version links are null.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Reply to a component connect, packet type 103, with a one-byte result.
 */
public class ComponentConnectResult extends Packet {

	private String componentId;
	/**
	 * Any int can be set here, but only one byte's range is carried on the wire.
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
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.COMPONENT_CONNECT_RESULT;
	}

	@Override
	public Packet previousVersion() {
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}
}

/*
 * Version-3 request that names, by id, the component to connect to. It stores that id, reports its
 * packet type and version 3, and has null version links, so it never converts to another version.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Component connect request, packet type 102.
 */
public class ComponentConnect extends Packet {

	private String componentId;

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.COMPONENT_CONNECT;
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

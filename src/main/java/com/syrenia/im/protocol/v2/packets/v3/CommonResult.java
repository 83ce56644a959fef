/*
 * Version-3 reply that extends PeerPacket with a single integer state code. The meaning of the
 * state values is not defined in this class, and both version links are null.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Peer reply of type 253 carrying a state code.
 */
public class CommonResult extends PeerPacket {

	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.COMMON_RESULT;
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

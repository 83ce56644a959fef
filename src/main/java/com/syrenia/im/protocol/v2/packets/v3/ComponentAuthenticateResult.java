/*
 * Version-3 packet carrying the outcome of a component login as an int. The class only stores it;
 * setResult accepts any int, even though only one byte of it goes on the wire.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Reply to a component login, packet type 101, with a one-byte result.
 */
public class ComponentAuthenticateResult extends Packet {

	private int result;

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
		return PacketTypes.COMPONENT_AUTH_RESULT;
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

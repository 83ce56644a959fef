/*
 * Wraps one long value as a version-3 Packet; both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Server clock in milliseconds, packet type 17.
 */
public class ServerTime extends Packet {

	/**
	 * 0 when never set; stored and returned exactly as given, with no unit conversion.
	 */
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.SERVER_TIME;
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

/*
 * Carries a device token and a flag as a version-3 Packet, with no version link in either
 * direction.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Registers an iOS push token (32 bytes), packet type 13.
 */
public class RegisterIOSDevice extends Packet {

	/**
	 * The setter keeps the array it is given and the getter returns that same object, so later
	 * changes by a caller show through; the length is not checked here.
	 */
	private byte[] deviceToken;
	/**
	 * False unless set.
	 */
	private boolean dev;

	public byte[] getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(byte[] deviceToken) {
		this.deviceToken = deviceToken;
	}

	public boolean isDev() {
		return dev;
	}

	public void setDev(boolean dev) {
		this.dev = dev;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.REGISTER_IOS_DEVICE;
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

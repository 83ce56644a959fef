/*
 * Version-3 opening packet that pairs a protocol version number with a connection type. The class
 * only stores both values and reports its packet type and version 3; its version links are null.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * First packet of a connection, type 255: the protocol version and the connection type (0 client).
 * A reply with version 0 means the version is not supported.
 */
public class Handshake extends Packet {

	/**
	 * A reply of 0 means the version is not supported, so 0 can never serve as a real protocol
	 * version.
	 */
	private int version;
	/**
	 * 0 stands for a client connection; no other codes are defined in this class.
	 */
	private int connectionType;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.HANDSHAKE;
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

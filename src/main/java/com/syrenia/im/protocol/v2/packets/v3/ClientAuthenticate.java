/*
 * Version-3 login request holding a client type, a numeric client version, a user and a password.
 * The class only stores these values and reports its packet type and version 3; it has no encode
 * or decode of its own.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Version-3 login request, packet type 0: client type, client version, user and password.
 */
public class ClientAuthenticate extends Packet {

	private int clientType;
	/**
	 * A number, unlike the version name string carried in the version-3 ClientInfoPacketExtension.
	 */
	private int clientVersion;
	private String user;
	private String password;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.CLIENT_AUTH;
	}

	/**
	 * Null links mean there is no other version of this packet to step to.
	 */
	@Override
	public Packet previousVersion() {
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}
}

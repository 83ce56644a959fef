/*
 * Version-3 login-accepted packet holding a session UUID, a user id and a user name. It defines no
 * encode or decode of its own, only the type and version that the Packet base asks for.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Version-3 packet of type 2: the session and the user a login was accepted for.
 */
public class AuthenticateSuccess extends Packet {

	private UUID sessionId;
	private String userId;
	private String userName;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.AUTH_SUCCESS;
	}

	/**
	 * Both version links are null: there is no other version of this packet to convert it to or
	 * from.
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

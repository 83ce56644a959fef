/*
 * A version-4 Packet holding a reason code and two strings; both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

/**
 * Login refused, packet type 1 in version 4. Reasons: 0 bad user or password, 1 logged on
 * elsewhere, 2 duplicate login, 3 locked, 4 not activated (user id and name follow), 5 client too
 * old, 6 server maintenance.
 */
public class AuthenticateFailed_V4 extends Packet {

	/**
	 * A plain int: the codes listed above are not enforced, and any other value is stored and
	 * returned unchanged.
	 */
	private int reason;
	/**
	 * Null unless set, and no reason code makes this field or the name below required.
	 */
	private String userId;
	private String userName;

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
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
		return 4;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.AUTH_FAILED;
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

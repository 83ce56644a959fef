/*
 * Server reply of protocol version 3 reporting a failed authentication, with one reason code.
 * AuthenticateFailedCodec sends that code as a single byte.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

public class AuthenticateFailed extends Packet {

	public static final int REASON_USER_OR_PASSWORD_VALID = 0;
	public static final int REASON_SESSION_CONFLICT = 1;
	/**
	 * The reason codes run 0, 1, 2, 3, with a separate catch-all.
	 */
	public static final int REASON_DUPLICATE_LOGIN = 1 + 1;
	public static final int REASON_SECURITY_CONTROL = 1 + 2;
	/**
	 * 0xFF is 255, the largest value a single byte can carry, so it sits apart from the sequential
	 * codes.
	 */
	public static final int REASON_OTHER = 0xFF;

	private int reason;

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	@Override
	public int getPacketVersion() {
		return 3;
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

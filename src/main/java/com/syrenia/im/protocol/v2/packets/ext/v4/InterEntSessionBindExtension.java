/*
 * Carries one requested account id string as protocol version 4 extension ID 7.
 * InterEntSessionBindExtensionCodec writes and reads it as a single string, and no previous or
 * next version is linked.
 */
package com.syrenia.im.protocol.v2.packets.ext.v4;

import com.syrenia.im.protocol.v2.EmbedPacket;

public class InterEntSessionBindExtension implements EmbedPacket {

	public static final int ID = 7;

	private String requestedAccountId;

	public String getRequestedAccountId() {
		return requestedAccountId;
	}

	public void setRequestedAccountId(String requestedAccountId) {
		this.requestedAccountId = requestedAccountId;
	}

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public EmbedPacket previousVersion() {
		return null;
	}

	@Override
	public EmbedPacket nextVersion() {
		return null;
	}

	@Override
	public EmbedPacket deepCopy() {
		InterEntSessionBindExtension copy = new InterEntSessionBindExtension();
		// The string reference is shared rather than duplicated, since Java strings are immutable
		// and neither copy can alter the other's value.
		copy.setRequestedAccountId(requestedAccountId);
		return copy;
	}
}

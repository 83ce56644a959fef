/*
 * Carries one account info string as protocol version 3 extension ID 3, with no linked previous or
 * next version.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.EmbedPacket;

public class AccountNotActivatePacketExtension implements EmbedPacket {

	public static final int ID = 3;

	private String accountInfo;

	public String getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(String accountInfo) {
		this.accountInfo = accountInfo;
	}

	@Override
	public int getPacketVersion() {
		return 3;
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
		AccountNotActivatePacketExtension copy = new AccountNotActivatePacketExtension();
		// The copy's field is assigned directly and shares the immutable String.
		copy.accountInfo = this.accountInfo;
		return copy;
	}
}

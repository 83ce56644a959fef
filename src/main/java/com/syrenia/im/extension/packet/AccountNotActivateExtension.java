/*
 * Packet extension with ID 3 that carries one string, accountInfo. encode writes it with
 * writeString and decode reads it back with getString, so each side holds the same single field.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketExtension;

public class AccountNotActivateExtension implements PacketExtension {

	public static final int ID = 3;

	private String accountInfo;

	@Override
	public void encode(PacketBuffer buffer) throws ProtocolException {
		buffer.writeString(accountInfo);
	}

	@Override
	public void decode(PacketBuffer buffer) throws ProtocolException {
		this.accountInfo = buffer.getString();
	}

	public String getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(String accountInfo) {
		this.accountInfo = accountInfo;
	}

}

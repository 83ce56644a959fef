/*
 * Writes and reads AccountNotActivatePacketExtension as a single string containing the account
 * info.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class AccountNotActivatePacketExtensionCodec extends
		EmbedPacketCodec<AccountNotActivatePacketExtension> {

	@Override
	public void decode(AccountNotActivatePacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// The whole extension body is this one string; decode and encode stay symmetric.
		packet.setAccountInfo(bodyBuffer.getString());
	}

	@Override
	public void encode(AccountNotActivatePacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		bodyBuffer.writeString(packet.getAccountInfo());
	}
}

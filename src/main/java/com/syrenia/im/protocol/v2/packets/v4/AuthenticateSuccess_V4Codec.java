/*
 * Serializes a successful-login body: session UUID, user id, user name, server time as a long,
 * mobile, a company flag byte, a user-functions block, and then six company strings only when the
 * flag is set. The UserFunctions object reads and writes its own block, so that layout is defined
 * in that class. Both methods use the same field order because the buffer has no tags.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.packets.ext.v3.UserFunctions;

public class AuthenticateSuccess_V4Codec extends PacketCodec<AuthenticateSuccess_V4> {

	/**
	 * The codec is stateless, so one shared instance is enough.
	 */
	public final static AuthenticateSuccess_V4Codec INSTANCE = new AuthenticateSuccess_V4Codec();

	@Override
	public void decode(AuthenticateSuccess_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		packet.setSessionId(bodyBuffer.getUUID());
		packet.setUserId(bodyBuffer.getString());
		packet.setUserName(bodyBuffer.getString());
		packet.setServerTime(bodyBuffer.getLong());
		packet.setMobile(bodyBuffer.getString());
		// Any byte above zero counts as true; encode only ever writes 1 or 0.
		packet.setEnableCompanyAccount(bodyBuffer.getByte() > 0);

		// A new UserFunctions is attached before reading, and its block sits between the flag and
		// the company strings, so it must be decoded at exactly this point.
		packet.setUserFunctions(new UserFunctions());
		packet.getUserFunctions().decode(bodyBuffer);

		// The flag read earlier decides whether six strings follow; with flag 0 the body ends
		// after the functions block.
		if (packet.isEnableCompanyAccount()) {
			packet.setCompanyAccountId(bodyBuffer.getString());
			packet.setCompanyAccountDomain(bodyBuffer.getString());
			packet.setCompanyUserId(bodyBuffer.getString());
			packet.setCompanyUserName(bodyBuffer.getString());
			packet.setCompanyName(bodyBuffer.getString());
			packet.setCompanyShortName(bodyBuffer.getString());
		}
	}

	@Override
	public void encode(AuthenticateSuccess_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		bodyBuffer.writeUUID(packet.getSessionId());
		bodyBuffer.writeString(packet.getUserId());
		bodyBuffer.writeString(packet.getUserName());
		bodyBuffer.writeLong(packet.getServerTime());
		bodyBuffer.writeString(packet.getMobile());
		bodyBuffer.writeByte(packet.isEnableCompanyAccount() ? 1 : 0);

		// The packet must carry a UserFunctions object here, or this call fails with a
		// NullPointerException.
		packet.getUserFunctions().encode(bodyBuffer);

		if (packet.isEnableCompanyAccount()) {
			bodyBuffer.writeString(packet.getCompanyAccountId());
			bodyBuffer.writeString(packet.getCompanyAccountDomain());
			bodyBuffer.writeString(packet.getCompanyUserId());
			bodyBuffer.writeString(packet.getCompanyUserName());
			bodyBuffer.writeString(packet.getCompanyName());
			bodyBuffer.writeString(packet.getCompanyShortName());
		}
	}

}

/*
 * Encodes a failed-authentication body as one reason byte. The user id and user name strings
 * follow only when the reason is 4. Both methods test the same reason value, so reader and writer
 * agree on whether the two strings are present.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class AuthenticateFailed_V4Codec extends PacketCodec<AuthenticateFailed_V4> {
	/**
	 * The codec holds no fields, so this single instance can serve every call.
	 */
	public final static AuthenticateFailed_V4Codec INSTANCE = new AuthenticateFailed_V4Codec();

	@Override
	public void decode(AuthenticateFailed_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		packet.setReason(bodyBuffer.getByte());
		// For example, reason 3 ends the body after one byte, while reason 4 reads two more
		// strings.
		if (packet.getReason() == 4) {
			packet.setUserId(bodyBuffer.getString());
			packet.setUserName(bodyBuffer.getString());
		}
	}

	@Override
	public void encode(AuthenticateFailed_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		bodyBuffer.writeByte(packet.getReason());
		if (packet.getReason() == 4) {
			bodyBuffer.writeString(packet.getUserId());
			bodyBuffer.writeString(packet.getUserName());
		}
	}
}

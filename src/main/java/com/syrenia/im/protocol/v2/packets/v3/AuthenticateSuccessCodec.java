/*
 * Serializes AuthenticateSuccess as the session UUID, followed by the user id and the user name as
 * strings. decode reads the fields in the same order that encode writes them.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class AuthenticateSuccessCodec extends PacketCodec<AuthenticateSuccess> {

	@Override
	public void decode(AuthenticateSuccess packet, PacketBuffer bodyBuffer,
			PacketCodecContext context) throws ProtocolException {
		// The UUID comes first, then two strings. The user id and user name share a type, so
		// swapping them on one side would parse cleanly but exchange the values.
		packet.setSessionId(bodyBuffer.getUUID());
		packet.setUserId(bodyBuffer.getString());
		packet.setUserName(bodyBuffer.getString());

	}

	@Override
	public void encode(AuthenticateSuccess packet, PacketBuffer bodyBuffer,
			PacketCodecContext context) throws ProtocolException {
		bodyBuffer.writeUUID(packet.getSessionId());
		bodyBuffer.writeString(packet.getUserId());
		bodyBuffer.writeString(packet.getUserName());
	}
}

/*
 * Serializes ClientAuthenticate as a client type byte and a client version short, followed by the
 * user and password strings. decode mirrors encode field for field.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ClientAuthenticateCodec extends PacketCodec<ClientAuthenticate> {

	@Override
	public void decode(ClientAuthenticate packet, PacketBuffer bodyBuffer,
			PacketCodecContext context) throws ProtocolException {
		// The fixed-size fields come first (one byte, then two bytes), and the two variable-length
		// strings follow, user before password.
		packet.setClientType(bodyBuffer.getByte());
		packet.setClientVersion(bodyBuffer.getShort());
		packet.setUser(bodyBuffer.getString());
		packet.setPassword(bodyBuffer.getString());
	}

	@Override
	public void encode(ClientAuthenticate packet, PacketBuffer bodyBuffer,
			PacketCodecContext context) throws ProtocolException {
		bodyBuffer.writeByte(packet.getClientType());
		// The version is written as a short, so values above the 16-bit range would not survive a
		// round trip.
		bodyBuffer.writeShort(packet.getClientVersion());
		bodyBuffer.writeString(packet.getUser());
		bodyBuffer.writeString(packet.getPassword());
	}
}

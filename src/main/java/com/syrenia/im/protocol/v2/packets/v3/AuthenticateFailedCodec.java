/*
 * Serializes AuthenticateFailed as exactly one byte, holding the reason code.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class AuthenticateFailedCodec extends PacketCodec<AuthenticateFailed> {

	@Override
	public void decode(AuthenticateFailed packet, PacketBuffer bodyBuffer,
			PacketCodecContext context) throws ProtocolException {
		// The reason is read back from a single byte, so only codes from 0 to 255, such as
		// REASON_OTHER, survive a round trip.
		packet.setReason(bodyBuffer.getByte());
	}

	@Override
	public void encode(AuthenticateFailed packet, PacketBuffer bodyBuffer,
			PacketCodecContext context) throws ProtocolException {
		bodyBuffer.writeByte(packet.getReason());
	}
}

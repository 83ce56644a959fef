/*
 * Encodes and decodes InterEntSessionBindExtension, whose whole body is one string holding the
 * requested account id.
 */
package com.syrenia.im.protocol.v2.packets.ext.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class InterEntSessionBindExtensionCodec extends
		EmbedPacketCodec<InterEntSessionBindExtension> {

	@Override
	public void decode(InterEntSessionBindExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// The body holds exactly one string, so this read consumes the entire extension payload
		// that encode produced.
		packet.setRequestedAccountId(bodyBuffer.getString());
	}

	@Override
	public void encode(InterEntSessionBindExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		bodyBuffer.writeString(packet.getRequestedAccountId());
	}
}

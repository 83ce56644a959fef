/*
 * Defines the body of a download negotiation result. A status byte and the session UUID are always
 * present. When the status is 1, the file name, size as a long, MIME type, length-prefixed hash
 * bytes, proxy host and proxy port as a short follow. Any other status ends the body after the
 * UUID.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class NegotiateDownloadFileResult_V4Codec extends PacketCodec<NegotiateDownloadFileResult_V4> {

	@Override
	public void decode(NegotiateDownloadFileResult_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		packet.setStatus(bodyBuffer.getByte());
		packet.setSessionId(bodyBuffer.getUUID());
		// For example, status 0 gives a body of one byte plus a UUID, and the decoded packet keeps
		// default file fields.
		if (packet.getStatus() == 1) {
			packet.setFileName(bodyBuffer.getString());
			packet.setFileSize(bodyBuffer.getLong());
			packet.setMimeType(bodyBuffer.getString());
			// The hash carries its own length prefix, so a hash of any length still leaves the
			// proxy host at the right position.
			packet.setHash(bodyBuffer.getPrefixedBytes());

			packet.setProxyHost(bodyBuffer.getString());
			packet.setProxyPort(bodyBuffer.getShort());
		}
	}

	@Override
	public void encode(NegotiateDownloadFileResult_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		bodyBuffer.writeByte(packet.getStatus());
		bodyBuffer.writeUUID(packet.getSessionId());
		// Encode tests the same status as decode, so both sides agree on whether the file and
		// proxy fields are present.
		if (packet.getStatus() == 1) {
			bodyBuffer.writeString(packet.getFileName());
			bodyBuffer.writeLong(packet.getFileSize());
			bodyBuffer.writeString(packet.getMimeType());
			bodyBuffer.writePrefixedBytes(packet.getHash());

			bodyBuffer.writeString(packet.getProxyHost());
			bodyBuffer.writeShort(packet.getProxyPort());
		}
	}
}

/*
 * Serializes UploadFilePathPacketExtension as four consecutive strings. decode and encode walk the
 * fields in the same order, so both sides must agree on that sequence.
 */
package com.syrenia.im.protocol.v2.packets.ext.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class UploadFilePathPacketExtensionCodec extends
EmbedPacketCodec<UploadFilePathPacketExtension> {

	@Override
	public void decode(UploadFilePathPacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
		// The order is file path, account id, user id, then other. Strings carry no tags, so
		// reordering these lines on one side alone would silently swap values, for example putting
		// the account id into filePath.
		packet.setFilePath(bodyBuffer.getString());
		packet.setAccountId(bodyBuffer.getString());
		packet.setUserId(bodyBuffer.getString());
		packet.setOther(bodyBuffer.getString());
	}

	@Override
	public void encode(UploadFilePathPacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context) throws ProtocolException {
		// This must mirror decode exactly; a fifth field would have to be appended at the same
		// position in both methods.
		bodyBuffer.writeString(packet.getFilePath());
		bodyBuffer.writeString(packet.getAccountId());
		bodyBuffer.writeString(packet.getUserId());
		bodyBuffer.writeString(packet.getOther());
	}

}

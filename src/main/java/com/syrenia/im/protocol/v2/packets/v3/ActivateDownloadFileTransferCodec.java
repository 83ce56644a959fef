/*
 * Serializes ActivateDownloadFileTransfer as the inherited PeerPacketCodec portion, then the
 * session UUID, the requested file UUID and the start offset as a long.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

public class ActivateDownloadFileTransferCodec extends
		PeerPacketCodec<ActivateDownloadFileTransfer> {

	@Override
	public void decode(ActivateDownloadFileTransfer packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// The PeerPacketCodec portion is read first because encode writes it first through
		// encodeFromTo; reading the UUIDs before it would misalign the whole body.
		super.decodeFromTo(packet, bodyBuffer, context);
		// The session UUID comes before the file UUID. Both have the same type, so swapping them
		// would still parse without error but would exchange the values.
		packet.setSessionId(bodyBuffer.getUUID());
		packet.setRequestFileId(bodyBuffer.getUUID());
		packet.setStartTransferOffset(bodyBuffer.getLong());
	}

	@Override
	public void encode(ActivateDownloadFileTransfer packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		super.encodeFromTo(packet, bodyBuffer, context);
		bodyBuffer.writeUUID(packet.getSessionId());
		bodyBuffer.writeUUID(packet.getRequestFileId());
		bodyBuffer.writeLong(packet.getStartTransferOffset());
	}
}

/*
 * Reads and writes the body of a start-upload result packet after the parent PeerPacketCodec has
 * handled its own fields. The body carries the session UUID, the proxy host string, the proxy port
 * as a short and the start offset as a long. The buffer carries no field tags, so decode and
 * encode must keep exactly this order.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodecContext;
import com.syrenia.im.protocol.v2.PeerPacketCodec;

public class StartUploadFileTransferResultCodec extends PeerPacketCodec<StartUploadFileTransferResult> {

	@Override
	public void decode(StartUploadFileTransferResult packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// The parent's fields come first in the body, so they must be consumed before this
		// packet's own fields are read.
		super.decodeFromTo(packet, bodyBuffer, context);
		packet.setSessionId(bodyBuffer.getUUID());		
		packet.setProxyHost(bodyBuffer.getString());
		packet.setProxyPort(bodyBuffer.getShort());
		
		packet.setStartOffset(bodyBuffer.getLong());
	}

	@Override
	public void encode(StartUploadFileTransferResult packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		super.encodeFromTo(packet, bodyBuffer, context);
		bodyBuffer.writeUUID(packet.getSessionId());
		bodyBuffer.writeString(packet.getProxyHost());
		bodyBuffer.writeShort(packet.getProxyPort());
		
		bodyBuffer.writeLong(packet.getStartOffset());
	}

}

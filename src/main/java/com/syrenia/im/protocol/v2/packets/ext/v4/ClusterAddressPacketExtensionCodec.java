/*
 * Serializes ClusterAddressPacketExtension as a length-prefixed byte block followed by a single
 * direction byte. decode reads the fields in the same order that encode writes them.
 */
package com.syrenia.im.protocol.v2.packets.ext.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ClusterAddressPacketExtensionCodec extends
		EmbedPacketCodec<ClusterAddressPacketExtension> {

	@Override
	public void decode(ClusterAddressPacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// The address block comes first because its prefix tells the reader where it ends, and the
		// direction byte sits right after it; swapping this order on only one side would misread
		// every later byte.
		packet.setAddressData(bodyBuffer.getPrefixedBytes());

		packet.setDirection(bodyBuffer.getByte());
	}

	@Override
	public void encode(ClusterAddressPacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		bodyBuffer.writePrefixedBytes(packet.getAddressData());
		// Only one byte is written, so the direction values 0 and 1 fit without loss.
		bodyBuffer.writeByte(packet.getDirection());
	}
}

/*
 * Serializes ClientInfoPacketExtension as four consecutive strings: the client version name, the
 * device name, the device OS version and the system version. Both methods follow this one order.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ClientInfoPacketExtensionCodec extends
		EmbedPacketCodec<ClientInfoPacketExtension> {

	@Override
	public void decode(ClientInfoPacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// The strings carry no field tags, so the reading order must match encode exactly; a shift
		// by one would put the device name into the client version name.
		packet.setClientVersionName(bodyBuffer.getString());
		packet.setDeviceName(bodyBuffer.getString());
		packet.setDeviceOsVersion(bodyBuffer.getString());
		packet.setSystemVersion(bodyBuffer.getString());
	}

	@Override
	public void encode(ClientInfoPacketExtension packet,
			PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// Any added field must be appended at the same position here and in decode to keep the
		// layout aligned.
		bodyBuffer.writeString(packet.getClientVersionName());
		bodyBuffer.writeString(packet.getDeviceName());
		bodyBuffer.writeString(packet.getDeviceOsVersion());
		bodyBuffer.writeString(packet.getSystemVersion());
	}
}

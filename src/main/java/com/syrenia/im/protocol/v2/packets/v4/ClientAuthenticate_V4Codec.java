/*
 * Converts a client login packet to and from body bytes in a fixed order. The fields are: client
 * type byte, version code short, user, password, version name, device UUID, device name, OS
 * version, system version, network type byte and kick-out flag byte. When the client type is 2, a
 * token string and a dev-device flag byte follow. Decode branches on the type it has just read, so
 * both methods must keep the same order.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.PacketCodecContext;

public class ClientAuthenticate_V4Codec extends PacketCodec<ClientAuthenticate_V4> {
	/**
	 * The codec is stateless and shared through this instance.
	 */
	public final static ClientAuthenticate_V4Codec INSTANCE = new ClientAuthenticate_V4Codec();

	@Override
	public void decode(ClientAuthenticate_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		// Client type is read first because it decides whether the trailing iOS fields are
		// present.
		packet.setClientType(bodyBuffer.getByte());
		packet.setClientVersionCode(bodyBuffer.getShort());
		packet.setUser(bodyBuffer.getString());
		packet.setPassword(bodyBuffer.getString());
		packet.setClientVersionName(bodyBuffer.getString());
		packet.setDeviceId(bodyBuffer.getUUID());
		packet.setDeviceName(bodyBuffer.getString());
		packet.setDeviceOsVersion(bodyBuffer.getString());
		packet.setSystemVersion(bodyBuffer.getString());
		packet.setNetworkType(bodyBuffer.getByte());
		// Any positive byte means kick-out is requested.
		packet.setKickOut(bodyBuffer.getByte() > 0);
		// client type 2 carries the iOS device token
		if (packet.getClientType() == 2) {
			packet.setIosDeviceToken(bodyBuffer.getString());
			packet.setDevIOSDevice(bodyBuffer.getByte() > 0);
		}
	}

	@Override
	public void encode(ClientAuthenticate_V4 packet, PacketBuffer bodyBuffer, PacketCodecContext context)
			throws ProtocolException {
		bodyBuffer.writeByte(packet.getClientType());
		bodyBuffer.writeShort(packet.getClientVersionCode());
		bodyBuffer.writeString(packet.getUser());
		bodyBuffer.writeString(packet.getPassword());
		bodyBuffer.writeString(packet.getClientVersionName());
		bodyBuffer.writeUUID(packet.getDeviceId());
		bodyBuffer.writeString(packet.getDeviceName());
		bodyBuffer.writeString(packet.getDeviceOsVersion());
		bodyBuffer.writeString(packet.getSystemVersion());
		bodyBuffer.writeByte(packet.getNetworkType());
		bodyBuffer.writeByte(packet.isKickOut() ? 1 : 0);
		// This mirrors the decode branch. For any other client type the body ends after the
		// kick-out byte, and any token or dev flag set on the packet is not sent.
		if (packet.getClientType() == 2) {
			bodyBuffer.writeString(packet.getIosDeviceToken());
			bodyBuffer.writeByte(packet.isDevIOSDevice() ? 1 : 0);
		}
	}
}

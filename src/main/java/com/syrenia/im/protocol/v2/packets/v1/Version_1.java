/*
 * Version descriptor whose code is 1. Each lookup it offers returns null for any argument: packet
 * creation, packet codec, embed packet codec and file transfer type.
 */
package com.syrenia.im.protocol.v2.packets.v1;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.EmbedPacket;
import com.syrenia.im.protocol.v2.EmbedPacketCodec;
import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PacketCodec;
import com.syrenia.im.protocol.v2.Version;
import com.syrenia.im.protocol.v2.packets.v4.FileTransferType;

public class Version_1 extends Version {
	
	@Override
	public int getVersionCode() {
		return 1;
	}
	
	@Override
	public Packet createPacket(int packetType) throws ProtocolException {
		return null;
	}

	/**
	 * A null codec here makes AttributeSupport.setEmbedPacketAttribute throw ProtocolException for
	 * packets resolved to this version.
	 */
	@Override
	public EmbedPacketCodec<?> getEmbedPacketCodec(Class<?> packetClazz) {
		return null;
	}

	@Override
	public PacketCodec<? extends Packet> getPacketCodec(int packetType) throws ProtocolException {
		return null;
	}

	@Override
	public FileTransferType createFileTransferType(int fileType) throws ProtocolException {
		return null;
	}

}

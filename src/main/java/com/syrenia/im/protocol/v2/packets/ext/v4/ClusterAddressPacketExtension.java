/*
 * Holds a cluster address as raw bytes, plus a direction flag that is either DIR_REQ (0) or
 * DIR_RESP (1), as protocol version 4 extension ID 8. ClusterAddressPacketExtensionCodec moves
 * both fields to and from the wire. previousVersion and nextVersion return null, so no other
 * version of this extension is linked.
 */
package com.syrenia.im.protocol.v2.packets.ext.v4;

import com.syrenia.im.protocol.v2.EmbedPacket;

public class ClusterAddressPacketExtension implements EmbedPacket {

	public static final int DIR_REQ	= 0;
	public static final int DIR_RESP = 1;
	
	public static final int ID = 8;

	private byte[] addressData;

	private int direction;
	
	public byte[] getAddressData() {
		return addressData;
	}

	public void setAddressData(byte[] addressData) {
		this.addressData = addressData;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public EmbedPacket previousVersion() {
		return null;
	}

	@Override
	public EmbedPacket nextVersion() {
		return null;
	}

	@Override
	public EmbedPacket deepCopy() {
		ClusterAddressPacketExtension ext = new ClusterAddressPacketExtension();
		// A new array is filled so that the copy and the original never share address bytes;
		// changing one array leaves the other intact.
		byte[] data = new byte[addressData.length];
		System.arraycopy(addressData, 0, data, 0, addressData.length);
		ext.setAddressData(data);
		ext.setDirection(direction);
		return ext;
	}
}

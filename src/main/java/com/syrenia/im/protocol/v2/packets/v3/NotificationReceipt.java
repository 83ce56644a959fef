/*
 * Extends Packet directly rather than PeerPacket and carries a single UUID. The version is fixed
 * at 3, and both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Acknowledges a notification by its id, packet type 16.
 */
public class NotificationReceipt extends Packet {

	/**
	 * Null until set, and nothing in this class checks it before the packet is used.
	 */
	private UUID notificationId;

	public UUID getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(UUID notificationId) {
		this.notificationId = notificationId;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.NOTIFICATION_RECEIPT;
	}

	@Override
	public Packet previousVersion() {
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}
}

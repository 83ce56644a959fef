/*
 * A read-only pair of a user id and an icon hash. There are no setters, so decode, reading from a
 * PacketBuffer, is the only way to fill one.
 */
package com.bradatro.oa.model;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

/**
 * A contact's icon as the server holds it: the user id and the hash of the icon file.
 */
public class IconHash {
	private String userId;
	private String hash;

	public String getUserId() {
		return userId;
	}

	public String getHash() {
		return hash;
	}

	/**
	 * Reads an int count followed by that many (user id, hash) string pairs.
	 */
	public static IconHash[] decode(PacketBuffer buffer) throws ProtocolException {
		int count = buffer.getInt();
		// A negative count gives an empty array and reads no pairs; for example, -3 gives length 0
		// instead of a NegativeArraySizeException.
		IconHash[] icons = new IconHash[Math.max(count, 0)];
		for (int i = 0; i < icons.length; i++) {
			IconHash icon = new IconHash();
			// The id is read before the hash to match the order of the pairs in the buffer.
			icon.userId = buffer.getString();
			icon.hash = buffer.getString();
			icons[i] = icon;
		}
		return icons;
	}
}

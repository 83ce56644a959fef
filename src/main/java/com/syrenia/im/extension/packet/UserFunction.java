/*
 * Mutable pair of strings that writes itself to a PacketBuffer and reads itself back from one. It
 * adds no type code or length of its own.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;

/**
 * One function granted to the user, written as id then name.
 */
public class UserFunction {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void encode(PacketBuffer buffer) throws ProtocolException {
		buffer.writeString(id);
		buffer.writeString(name);
	}

	/**
	 * Reads in the same order encode writes, id before name. Changing the order in only one of the
	 * two methods would swap the fields.
	 */
	public void decode(PacketBuffer buffer) throws ProtocolException {
		id = buffer.getString();
		name = buffer.getString();
	}
}

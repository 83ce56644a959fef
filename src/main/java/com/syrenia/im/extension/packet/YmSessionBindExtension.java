/*
 * Packet extension with ID 100 that carries one value, userType, written as a single byte and read
 * back with getByte.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketExtension;

public class YmSessionBindExtension implements PacketExtension {
	
	public static final int ID = 100;
	
	/**
	 * These define the user type values 0, 1 and 2; encode writes whatever userType holds without
	 * checking it against them.
	 */
	public static final int USER_TYPE_NORMAL = 0;
	public static final int USER_TYPE_SVC_AGENT = 1;
	public static final int  USER_TYPE_OUTER = 2;
	
	private int userType;

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	@Override
	public void encode(PacketBuffer buffer) throws ProtocolException {
		buffer.writeByte(userType);
	}

	@Override
	public void decode(PacketBuffer buffer) throws ProtocolException {
		this.userType = buffer.getByte();
	}

}

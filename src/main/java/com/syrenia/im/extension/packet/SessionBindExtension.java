/*
 * Packet extension with ID 1 that carries a user's id, name, account id and global id as four
 * strings. encode and decode must keep them in the same fixed order.
 */
package com.syrenia.im.extension.packet;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.packet.PacketBuffer;
import com.syrenia.im.protocol.packet.PacketExtension;

public class SessionBindExtension implements PacketExtension{

	public static final int ID = 1;
	
	private String userId;
	private String userName;
	private String accountId;
	private String userGlobalId;
	
	
	public String getUserGlobalId() {
		return userGlobalId;
	}

	public void setUserGlobalId(String userGlobalId) {
		this.userGlobalId = userGlobalId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	@Override
	public void encode(PacketBuffer buffer) throws ProtocolException {
		// Null fields are written as empty strings, so a decoded extension holds an empty string
		// wherever the sender had null.
		buffer.writeString(userId==null?"":userId);
		buffer.writeString(userName==null?"":userName);
		buffer.writeString(accountId==null?"":accountId);
		buffer.writeString(userGlobalId==null?"":userGlobalId);
	}

	@Override
	public void decode(PacketBuffer buffer) throws ProtocolException {
		// Replaces all four fields, reading them in the order encode wrote them.
		this.userId = buffer.getString();
		this.userName = buffer.getString();
		this.accountId = buffer.getString();
		this.userGlobalId = buffer.getString();
	}
	
}

/*
 * Holds four strings as protocol version 4 extension ID 9: a file path, an account id, a user id
 * and a free-form other value. UploadFilePathPacketExtensionCodec carries all four in a fixed
 * order. No previous or next version is linked.
 */
package com.syrenia.im.protocol.v2.packets.ext.v4;

import com.syrenia.im.protocol.v2.EmbedPacket;

public class UploadFilePathPacketExtension implements EmbedPacket {

	public static final int ID = 9;

	/**
	 * Each of the four fields appears on the wire in declaration order, through the codec's
	 * matching getString and writeString calls.
	 */
	private String filePath;
	private String accountId;
	private String userId;
	private String other;

	public String getFilePath() {
		return filePath;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUserId() {
		return userId;
	}

	public String getOther() {
		return other;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOther(String other) {
		this.other = other;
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
		return null;
	}

}

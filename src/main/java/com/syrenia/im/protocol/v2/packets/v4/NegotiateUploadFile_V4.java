/*
 * A version-4 request holding a file's identity, size, type and hash, plus a relay flag and a
 * transfer type, all in mutable fields with unchecked accessors. Both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Upload negotiation request, packet type 19 in version 4; the transfer type says what the file
 * is for (a message, a command or nothing).
 */
public class NegotiateUploadFile_V4 extends Packet {

	private UUID fileId;
	private String fileName;
	/**
	 * A long with no limit check; 0 when never set.
	 */
	private long fileSize;
	private String mimeType;
	/**
	 * The array reference is kept, not copied, and its length is not checked.
	 */
	private byte[] hash;
	/**
	 * False unless set.
	 */
	private boolean relayTransfer;
	/**
	 * Null when never set, and the setter accepts null too.
	 */
	private FileTransferType type;

	public UUID getFileId() {
		return fileId;
	}

	public void setFileId(UUID fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public byte[] getHash() {
		return hash;
	}

	public void setHash(byte[] hash) {
		this.hash = hash;
	}

	public boolean isRelayTransfer() {
		return relayTransfer;
	}

	public void setRelayTransfer(boolean relayTransfer) {
		this.relayTransfer = relayTransfer;
	}

	public FileTransferType getType() {
		return type;
	}

	public void setType(FileTransferType type) {
		this.type = type;
	}

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.NEGOTIATE_UPLOAD_FILE;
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

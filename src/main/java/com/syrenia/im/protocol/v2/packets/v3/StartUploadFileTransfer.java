/*
 * A version-3 peer packet with seven mutable fields and unchecked accessors. The receiver is a
 * PeerId object rather than a string, and the relay flag defaults to false. Both version links
 * return null.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerId;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Peer request of type 7 for a proxy to upload a file to, for the given receiver.
 */
public class StartUploadFileTransfer extends PeerPacket {

	private UUID sessionId;
	/**
	 * Holds the PeerId reference given to the setter, which can be null.
	 */
	private PeerId receiver;
	private String fileName;
	/**
	 * A long with no limit check, and not compared with the hash or any other field.
	 */
	private long fileSize;
	private String mimeType;
	/**
	 * The array reference is kept as given, not copied, so a caller that changes it later changes
	 * the packet.
	 */
	private byte[] hash;
	/**
	 * False unless set; the class attaches no other behaviour to it.
	 */
	private boolean relayTransfer;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public PeerId getReceiver() {
		return receiver;
	}

	public void setReceiver(PeerId receiver) {
		this.receiver = receiver;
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

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.START_UPLOAD_FILE_TRANSFER;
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

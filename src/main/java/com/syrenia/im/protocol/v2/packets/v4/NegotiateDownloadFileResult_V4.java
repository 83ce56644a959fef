/*
 * A version-4 reply with a status and seven file and proxy fields, all mutable and unchecked. The
 * file and proxy fields are kept whatever the status is, so when the status is not 1 they read as
 * null, 0 or whatever was last set. Both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Reply to NegotiateDownloadFile_V4, packet type 22. Status 1 carries the file details and the
 * proxy to download from.
 */
public class NegotiateDownloadFileResult_V4 extends Packet {

	/**
	 * A plain int: only 1 is described above, and any other value is stored as given.
	 */
	private int status;
	private UUID sessionId;
	private String fileName;
	private long fileSize;
	private String mimeType;
	/**
	 * The same array object is stored and returned, not a copy.
	 */
	private byte[] hash;
	private String proxyHost;
	/**
	 * 0 when never set, with no range check.
	 */
	private int proxyPort;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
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

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.NEGOTIATE_DOWNLOAD_FILE_RESULT;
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

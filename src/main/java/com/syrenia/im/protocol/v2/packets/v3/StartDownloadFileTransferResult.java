/*
 * Carries a version-3 peer reply in eight mutable fields with unchecked accessors, a fixed version
 * of 3 and null for both version links. The fields do not depend on each other: when accept is
 * false, the proxy and file fields can still be read and hold whatever was set, or their defaults
 * (null, 0 or false).
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Peer reply of type 11 to a download request: whether it is accepted, the proxy to fetch from and
 * the file details.
 */
public class StartDownloadFileTransferResult extends PeerPacket {

	private UUID sessionId;
	private String proxyHost;
	/**
	 * A plain int with no range check; 0 when never set.
	 */
	private int proxyPort;
	/**
	 * Defaults to false, so a reply built without calling setAccept reads as not accepted.
	 */
	private boolean accept;
	private String fileName;
	/**
	 * A long, so sizes beyond the int range fit; 0 when never set and not compared with any other
	 * field.
	 */
	private long fileSize;
	private String mimeType;
	/**
	 * The given array is stored and returned, not copied, and its length is not checked.
	 */
	private byte[] hash;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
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

	public boolean isAccept() {
		return accept;
	}

	public void setAccept(boolean accept) {
		this.accept = accept;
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

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.START_DOWNLOAD_FILE_TRANSFER_RESULT;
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

/*
 * A version-4 reply of a status and five values, all mutable with unchecked accessors. Which
 * fields apply depends on the status, but the class enforces nothing: every field keeps whatever
 * was set, whatever the status. Both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Reply to NegotiateUploadFile_V4, packet type 20. Status 1: upload through the proxy from the
 * start offset; status 2: the file is already on the server under the reused file id.
 */
public class NegotiateUploadFileResult_V4 extends Packet {

	/**
	 * A plain int; 1 and 2 are described above, and other values are stored as given.
	 */
	private int status;
	private UUID fileId;
	private String proxyHost;
	private int proxyPort;
	/**
	 * 0 when never set; a long, so offsets past the int range fit.
	 */
	private long startOffset;
	/**
	 * Separate from fileId; null unless set and never compared with it here.
	 */
	private UUID reusedFileId;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public UUID getFileId() {
		return fileId;
	}

	public void setFileId(UUID fileId) {
		this.fileId = fileId;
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

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public UUID getReusedFileId() {
		return reusedFileId;
	}

	public void setReusedFileId(UUID reusedFileId) {
		this.reusedFileId = reusedFileId;
	}

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.NEGOTIATE_UPLOAD_FILE_RESULT;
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

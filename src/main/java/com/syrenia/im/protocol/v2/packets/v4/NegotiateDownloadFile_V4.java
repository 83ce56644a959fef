/*
 * Request packet at protocol version 4 asking to download a file, carrying the file id, a start
 * offset and a session id. It reports type NEGOTIATE_DOWNLOAD_FILE at version 4 and links to no
 * previous or next version.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

public class NegotiateDownloadFile_V4 extends Packet {
	private UUID downloadFileId;
	/**
	 * A plain long with no range check in this class; any value is stored as given.
	 */
	private long startOffset;
	private UUID sessionId;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public UUID getDownloadFileId() {
		return downloadFileId;
	}

	public void setDownloadFileId(UUID downloadFileId) {
		this.downloadFileId = downloadFileId;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	@Override
	public int getPacketVersion() {
		return 4;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.NEGOTIATE_DOWNLOAD_FILE;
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

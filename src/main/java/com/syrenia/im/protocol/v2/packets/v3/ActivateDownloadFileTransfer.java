/*
 * Peer packet of protocol version 3 asking to start a download transfer. It names a session UUID
 * and a requested file UUID, plus the offset at which the transfer starts.
 * ActivateDownloadFileTransferCodec writes the peer routing part first, then these three fields.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

public class ActivateDownloadFileTransfer extends PeerPacket {

	private UUID sessionId;
	private UUID requestFileId;
	/**
	 * Position from which the transfer begins, sent as a full 64-bit long; 0 starts at the
	 * beginning, and a larger value such as 4096 would skip that many units of the file.
	 */
	private long startTransferOffset;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public UUID getRequestFileId() {
		return requestFileId;
	}

	public void setRequestFileId(UUID requestFileId) {
		this.requestFileId = requestFileId;
	}

	public long getStartTransferOffset() {
		return startTransferOffset;
	}

	public void setStartTransferOffset(long startTransferOffset) {
		this.startTransferOffset = startTransferOffset;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.ACTIVATE_DOWNLOAD_FILE_TRANSFER;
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

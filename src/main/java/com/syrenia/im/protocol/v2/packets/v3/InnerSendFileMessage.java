/*
 * Holds a version-3 peer packet's four values in mutable fields whose getters and setters do no
 * checks, so any of them may be null. The packet type comes from the shared PacketTypes constant.
 */
package com.syrenia.im.protocol.v2.packets.v3;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.PeerPacket;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

import java.util.UUID;

/**
 * Peer packet of type 14 naming a file already on the server to send on.
 */
public class InnerSendFileMessage extends PeerPacket {

	private UUID sessionId;
	private String filePath;
	private String fileName;
	private String taskSubject;

	public UUID getSessionId() {
		return sessionId;
	}

	public void setSessionId(UUID sessionId) {
		this.sessionId = sessionId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTaskSubject() {
		return taskSubject;
	}

	public void setTaskSubject(String taskSubject) {
		this.taskSubject = taskSubject;
	}

	@Override
	public int getPacketVersion() {
		return 3;
	}

	@Override
	public int getPacketType() {
		return PacketTypes.INNER_SEND_FILE_MESSAGE;
	}

	@Override
	public Packet previousVersion() {
		// No older form of this packet is linked, and nextVersion below returns null as well, so
		// nothing here converts it to another version.
		return null;
	}

	@Override
	public Packet nextVersion() {
		return null;
	}
}

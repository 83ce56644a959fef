/*
 * Peer packet of type 14 that describes a file transfer. After the sender and recipient fields
 * handled by PeerPacket, it carries a session UUID, a file path, a file name and a task subject.
 * decodeBody reads these in exactly the order encodeBody writes them.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public class InnerSendFileMessage extends PeerPacket {
    public static final int TYPE_INNER_SEND_FILE = 14;
    private UUID sessionId;
    private String filePath;
    private String fileName;
    private String taskSubject;

    public String getTaskSubject() {
        return taskSubject;
    }

    public void setTaskSubject(String taskSubject) {
        this.taskSubject = taskSubject;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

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

    public int getPacketType() {
        return TYPE_INNER_SEND_FILE;
    }
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        // The from/to header is read first through the PeerPacket helper, matching encodeBody, so
        // the later fields line up.
        decodeFromTo(buffer);
        this.sessionId = buffer.getUUID();
        this.filePath = buffer.getString();
        fileName = buffer.getString();
        this.taskSubject = buffer.getString();
    }

    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        encodeFromTo(buffer);
        buffer.writeUUID(this.sessionId);
        buffer.writeString(filePath);
        buffer.writeString(fileName);
        // Only taskSubject has a null fallback, while filePath and fileName are passed as they
        // are. A null subject therefore decodes as "".
        buffer.writeString(taskSubject == null ? "" : taskSubject);
    }
}

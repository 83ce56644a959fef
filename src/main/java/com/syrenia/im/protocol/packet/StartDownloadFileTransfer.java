/*
 * Peer packet of type 10 that names a transfer session and a requested file by UUID. Both body
 * methods first handle the shared from/to header through the PeerPacket helpers, then the two
 * UUIDs.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public class StartDownloadFileTransfer extends PeerPacket {
    public static final int TYPE_START_DOWNLOAD_FILE_TRANSFER = 10;

    private UUID sessionId;
    private UUID requestFileId;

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

    @Override
    public int getPacketType() {
        return TYPE_START_DOWNLOAD_FILE_TRANSFER;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        decodeFromTo(buffer);

        // Reads must follow encodeBody's order exactly, session id first and then the requested
        // file id; swapping either side silently exchanges the two UUIDs.
        sessionId = buffer.getUUID();
        requestFileId = buffer.getUUID();
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        encodeFromTo(buffer);

        buffer.writeUUID(sessionId);
        buffer.writeUUID(requestFileId);
    }
}

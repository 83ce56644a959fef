/*
 * Models a peer-to-peer packet carrying a session id, the id of a requested file and the byte
 * offset at which transfer should begin. decodeBody and encodeBody mirror each other: first the
 * from/to header, then the two UUIDs, then the offset as a long.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

/**
 * 点对点，激活下载传输通道
 */
public class ActivateDownloadFileTransfer extends PeerPacket {

    public static final int TYPE_ACTIVATE_DOWNLOAD_FILE_TRANSFER = 0x0c;

    private UUID sessionId;

    /**
     * Written as a full eight-byte long, the last field of the body.
     */
    private long startTransferOffset;

    private UUID requestFileId;

    public UUID getSessionId() {
        return sessionId;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public long getStartTransferOffset() {
        return startTransferOffset;
    }

    public void setStartTransferOffset(long startTransferOffset) {
        this.startTransferOffset = startTransferOffset;
    }

    public UUID getRequestFileId() {
        return requestFileId;
    }

    public void setRequestFileId(UUID requestFileId) {
        this.requestFileId = requestFileId;
    }

    @Override
    public int getPacketType() {
        return TYPE_ACTIVATE_DOWNLOAD_FILE_TRANSFER;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        decodeFromTo(buffer);
        // The wire order is sessionId, requestFileId, then the offset, which differs from the
        // declaration order. Both methods must keep this order.
        sessionId = buffer.getUUID();
        requestFileId = buffer.getUUID();
        startTransferOffset = buffer.getLong();
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        encodeFromTo(buffer);
        buffer.writeUUID(sessionId);
        buffer.writeUUID(requestFileId);
        buffer.writeLong(startTransferOffset);
    }
}

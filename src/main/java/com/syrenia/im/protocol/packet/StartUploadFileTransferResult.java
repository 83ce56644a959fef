/*
 * Peer packet of type 8 that returns a session, a proxy host and port, and a start offset for an
 * upload. After the from/to header the body is, in order, the session UUID, the host string, the
 * port and the offset as a long, and decodeBody reads exactly that sequence.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public class StartUploadFileTransferResult extends PeerPacket {
    public static final int TYPE_START_UPLOAD_FILE_TRANSFER_RESULT = 8;

    private UUID sessionId;
    private String proxyHost;
    private int proxyPort;
    private long startOffset;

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

    public UUID getSessionId() {
        return sessionId;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public int getPacketType() {
        return TYPE_START_UPLOAD_FILE_TRANSFER_RESULT;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        decodeFromTo(buffer);

        sessionId = buffer.getUUID();
        proxyHost = buffer.getString();
        proxyPort = buffer.getShort();

        startOffset = buffer.getLong();
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        encodeFromTo(buffer);

        buffer.writeUUID(sessionId);
        // A null host is sent as an empty string, so a decoded packet holds "" rather than null
        // for the host.
        buffer.writeString(proxyHost == null ? "" : proxyHost);
        buffer.writeShort(proxyPort);

        buffer.writeLong(startOffset);
    }
}

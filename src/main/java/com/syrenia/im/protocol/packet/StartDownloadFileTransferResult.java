/*
 * Type-11 peer packet that pairs a transfer session with a proxy endpoint, an accept flag, and the
 * file's name, size, mime type and hash. Both directions first hand the from/to header to
 * PeerPacket, then handle this class's own fields. encodeBody and decodeBody must stay exact
 * mirrors, or every field after the first difference is misread.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

/**
 * Reply to StartDownloadFileTransfer. Field order on the wire: peer header, session UUID, proxy
 * host, proxy port, accept flag, file name, file size, mime type, prefixed hash.
 */
public class StartDownloadFileTransferResult extends PeerPacket {
    public static final int TYPE_START_DOWNLOAD_FILE_TRANSFER_RESULT = 11;

    private UUID sessionId;
    private String proxyHost;
    /**
     * Carried in two bytes, which is just enough bits for any TCP port from 0 to 65535.
     */
    private int proxyPort;
    private boolean accept;
    private String fileName;
    /**
     * Sent as a full eight-byte long, so sizes beyond what an int can hold, such as 5 GiB, are
     * carried intact.
     */
    private long fileSize;
    private String mimeType;
    /**
     * Length-prefixed on the wire, so its size is not fixed; the reader learns how many bytes to
     * take from the prefix.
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
    public int getPacketType() {
        return TYPE_START_DOWNLOAD_FILE_TRANSFER_RESULT;
    }

    /**
     * Must come first because the peer header comes before the body. Calling it later would read
     * the header bytes as the session UUID.
     */
    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        decodeFromTo(buffer);

        sessionId = buffer.getUUID();
        proxyHost = buffer.getString();
        proxyPort = buffer.getShort();
        // Any byte greater than 0 reads as accepted and anything else as refused, which matches
        // encodeBody writing 1 or 0.
        accept = buffer.getByte() > 0;
        fileName = buffer.getString();
        fileSize = buffer.getLong();
        mimeType = buffer.getString();
        hash = buffer.getPrefixedBytes();
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        // The header goes first, matching decodeBody, which calls decodeFromTo before it reads
        // anything else.
        encodeFromTo(buffer);

        buffer.writeUUID(sessionId);
        buffer.writeString(proxyHost);
        buffer.writeShort(proxyPort);
        // The boolean travels as one byte: true becomes 1 and false becomes 0.
        buffer.writeByte(accept ? 1 : 0);
        buffer.writeString(fileName);
        buffer.writeLong(fileSize);
        buffer.writeString(mimeType);
        buffer.writePrefixedBytes(hash);
    }
}

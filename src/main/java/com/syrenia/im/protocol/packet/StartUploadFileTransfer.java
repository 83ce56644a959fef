/*
 * Type-7 peer packet that names a transfer session, the receiving peer, and the file's name, size,
 * mime type and hash, plus a relay switch. The receiver PeerId is flattened into two strings,
 * component id first, and rebuilt on decode. PeerPacket's from/to header is handled before either
 * method touches the body.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

/**
 * Asks the server for a proxy to upload a file to. Field order on the wire: peer header, session
 * UUID, receiver component id, receiver id, file name, file size, mime type, prefixed hash, relay
 * flag.
 */
public class StartUploadFileTransfer extends PeerPacket {
    public static final int TYPE_START_UPLOAD_FILE_TRANSFER = 7;

    private UUID sessionId;
    /**
     * Must be non-null before encodeBody runs, because that method calls receiver.getComponentId()
     * directly and a null would throw NullPointerException.
     */
    private PeerId receiver;
    private String fileName;
    private long fileSize;
    private String mimeType;
    private byte[] hash;
    /**
     * Written as the very last byte of the body, after the hash.
     */
    private boolean relayTransfer;

    public UUID getSessionId() {
        return sessionId;
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    public PeerId getReceiver() {
        return receiver;
    }

    public void setReceiver(PeerId receiver) {
        this.receiver = receiver;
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

    public boolean isRelayTransfer() {
        return relayTransfer;
    }

    public void setRelayTransfer(boolean relayTransfer) {
        this.relayTransfer = relayTransfer;
    }

    @Override
    public int getPacketType() {
        return TYPE_START_UPLOAD_FILE_TRANSFER;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        // Consumes the peer header first so that the next read starts exactly at the session UUID.
        decodeFromTo(buffer);

        sessionId = buffer.getUUID();
        // The wire order is component id then id, but the PeerId constructor below takes id first.
        // Swapping its arguments would silently exchange the two values.
        String receiverComponentId = buffer.getString();
        String receiverId = buffer.getString();
        receiver = new PeerId(receiverId, receiverComponentId);
        fileName = buffer.getString();
        // Eight bytes, so file sizes above the int range are preserved.
        fileSize = buffer.getLong();
        mimeType = buffer.getString();
        hash = buffer.getPrefixedBytes();
        // Any byte greater than 0 gives true; 0 gives false, as written by encodeBody.
        relayTransfer = buffer.getByte() > 0;
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        encodeFromTo(buffer);

        buffer.writeUUID(sessionId);
        // Component id is written before id, mirroring the two reads in decodeBody.
        buffer.writeString(receiver.getComponentId());
        buffer.writeString(receiver.getId());
        buffer.writeString(fileName);
        buffer.writeLong(fileSize);
        buffer.writeString(mimeType);
        // Writes a length prefix before the bytes, which is what lets the relay byte after it be
        // found at the right place.
        buffer.writePrefixedBytes(hash);
        buffer.writeByte(relayTransfer ? 1 : 0);
    }
}

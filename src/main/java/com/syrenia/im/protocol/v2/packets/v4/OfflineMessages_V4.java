/*
 * Holds one batch of offline entries for version 4 of the offline-messages packet. After decoding,
 * messages is filled. A batch built by the codec's split instead holds already-encoded entries in
 * messageBytes, and encode prefers those bytes when they are present. more tells whether another
 * batch follows.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

public class OfflineMessages_V4 extends Packet {
    /**
     * Used only together with messageBytes. It must equal the number of entries packed into those
     * bytes, because encode writes it as the batch count without recounting.
     */
    private int messageCount;
    private byte[] messageBytes;
    private OfflinePacket[] messages;
    private boolean more;

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public byte[] getMessageBytes() {
        return messageBytes;
    }

    public void setMessageBytes(byte[] messageBytes) {
        this.messageBytes = messageBytes;
    }

    public OfflinePacket[] getMessages() {
        return messages;
    }

    public void setMessages(OfflinePacket[] messages) {
        this.messages = messages;
    }

    public boolean hasMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    @Override
    public int getPacketVersion() {
        return 4;
    }

    @Override
    public int getPacketType() {
        return PacketTypes.OFFLINE_MESSAGES;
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

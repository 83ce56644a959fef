/*
 * Version 4 packet carrying a single flag, fetchOfflineMessageImmediately, under the
 * set-message-receiver-ready packet type. Its codec sends the flag as one byte. No earlier or
 * later version is linked, since both version links return null.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;
import com.syrenia.im.protocol.v2.packets.PacketTypes;

public class SetMessageReceiverReady_V4 extends Packet {
    private boolean fetchOfflineMessageImmediately;

    public boolean isFetchOfflineMessageImmediately() {
        return fetchOfflineMessageImmediately;
    }

    public void setFetchOfflineMessageImmediately(boolean fetchOfflineMessageImmediately) {
        this.fetchOfflineMessageImmediately = fetchOfflineMessageImmediately;
    }

    @Override
    public int getPacketVersion() {
        return 4;
    }

    @Override
    public int getPacketType() {
        return PacketTypes.SET_MESSAGE_RECEIVER_READY;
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

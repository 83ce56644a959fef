/*
 * A version-1 packet of type PING with no fields, whose version links both return null, so it has
 * no older or newer form.
 */
package com.syrenia.im.protocol.v2.packets;

import com.syrenia.im.protocol.v2.Packet;

public class Ping extends Packet {
    @Override
    public int getPacketVersion() {
        return 1;
    }

    @Override
    public int getPacketType() {
        return PacketTypes.PING;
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

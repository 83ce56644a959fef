/*
 * Wraps one notification packet as an offline entry of the notification kind. It carries no
 * timestamp, so getPacketTime always reports zero.
 */
package com.syrenia.im.protocol.v2.packets.v4;

import com.syrenia.im.protocol.v2.Packet;

public class OfflineNotification extends OfflinePacket {
    private Packet notification;

    public Packet getNotification() {
        return notification;
    }

    public void setNotification(Packet notification) {
        this.notification = notification;
    }

    @Override
    public int getType() {
        return TYPE_NOTIFICATION;
    }

    @Override
    public long getPacketTime() {
        return 0;
    }
}

/*
 * Packet extension with ID 4 that carries one device UUID. encode writes only that UUID to the
 * buffer, and decode reads it back.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

import java.util.UUID;

public class DeviceIdPacketExtension implements PacketExtension {
    public static final int ID = 4;


    private UUID deviceId;

    public UUID getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(UUID deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeUUID(deviceId);
    }

    @Override
    public void decode(PacketBuffer buffer) throws ProtocolException {
       this.deviceId = buffer.getUUID();
    }
}

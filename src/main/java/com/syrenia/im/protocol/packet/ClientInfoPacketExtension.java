/*
 * Authentication extension with id 5, made of four free-form strings. encode and decode walk the
 * fields in one fixed order. The ID constant says which extension this body belongs to, but the
 * body itself never contains it.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

/**
 * Extension 5 of the client authentication: client version name, device name, device OS version,
 * system version.
 */
public class ClientInfoPacketExtension implements PacketExtension {
    /**
     * encode never writes this value, so the encoded body alone does not identify itself as
     * extension 5.
     */
    public static final int ID = 5;

    /**
     * A version name string, not the numeric client version that ClientAuthenticate sends as a
     * short.
     */
    private String clientVersion;
    private String deviceName;
    private String deviceOsVersion;
    private String systemVersion;

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * Field order here must match decode exactly. A null field is passed to writeString as it is.
     */
    @Override
    public void encode(PacketBuffer buffer) throws ProtocolException {
        buffer.writeString(clientVersion);
        buffer.writeString(deviceName);
        buffer.writeString(deviceOsVersion);
        buffer.writeString(systemVersion);
    }

    /**
     * Overwrites all four fields, so decoding into a reused object keeps nothing from its earlier
     * contents.
     */
    @Override
    public void decode(PacketBuffer buffer) throws ProtocolException {
        this.clientVersion = buffer.getString();
        this.deviceName = buffer.getString();
        this.deviceOsVersion = buffer.getString();
        this.systemVersion = buffer.getString();
    }
}

/*
 * Carries a device token and a development flag as packet type 13: the body is the raw token bytes
 * followed by one flag byte.
 */
package com.syrenia.im.protocol.packet;

import com.syrenia.im.protocol.ProtocolException;

public class RegisterIOSDevice extends Packet {
    public static final int TYPE_REGISTER_IOS_DEVICE = 13;

    private byte[] deviceToken;
    private boolean dev;

    public boolean isDev() {
        return dev;
    }

    public void setDev(boolean dev) {
        this.dev = dev;
    }

    public byte[] getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(byte[] deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public int getPacketType() {
        return TYPE_REGISTER_IOS_DEVICE;
    }

    @Override
    public void decodeBody(PacketBuffer buffer) throws ProtocolException {
        // Exactly 32 bytes are read, and encodeBody writes the token with no length prefix, so the
        // token must be 32 bytes long for the flag byte to line up.
        deviceToken = buffer.getBytes(32);
        // dev=0 production=1
        dev = buffer.getByte() == 0;
    }

    @Override
    public void encodeBody(PacketBuffer buffer) throws ProtocolException {
        buffer.write(deviceToken);
        buffer.writeByte(dev ? 0 : 1);
    }
}

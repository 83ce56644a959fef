/*
 * Carries the protocol version into codecs, which choose wire layouts and registered classes by
 * it.
 */
package com.syrenia.im.protocol.v2;

public class PacketCodecContext {
    private int protocolVersion;

    public PacketCodecContext(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }
}

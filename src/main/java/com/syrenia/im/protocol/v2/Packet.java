/*
 * Base for versioned packets, each holding its own extension set; versions link through
 * nextVersion and previousVersion, which PacketUtils walks to reach the newest or a target
 * version.
 */
package com.syrenia.im.protocol.v2;

public abstract class Packet {
    private PacketExtensions extensions = new PacketExtensions();

    public PacketExtensions getExtensions() {
        return extensions;
    }

    /**
     * 返回Packet版本号
     *
     * @return
     */
    public abstract int getPacketVersion();

    /**
     * 下一版本的Packet
     *
     * @return
     */
    public abstract Packet nextVersion();

    /**
     * 上一版本的Packet
     *
     * @return
     */
    public abstract Packet previousVersion();

    /**
     * Packet类型
     *
     * @return
     */
    public abstract int getPacketType();

    /**
     * Packet 深度拷贝
     *
     * @return
     */
    public Packet deepCopy() {
        // The default returns this same object, so a subclass that does not override it shares all
        // state, extensions included, with its copy.
        return this;
    }
}

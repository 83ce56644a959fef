package com.syrenia.im.protocol.v2;

/**
 * EmbedPacket 嵌入Packet必须实现深度拷贝
 */
public interface EmbedPacket {
    /**
     * 返回Packet的版本号
     *
     * @return
     */
    int getPacketVersion();

    /**
     * 下一个版本的对象
     *
     * @return
     */
    EmbedPacket nextVersion();

    /**
     * 上一个版本的对象
     *
     * @return
     */
    EmbedPacket previousVersion();

    /**
     * 深度拷贝
     *
     * @return
     */
    EmbedPacket deepCopy();
}

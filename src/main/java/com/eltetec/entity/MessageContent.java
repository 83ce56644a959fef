/*
 * Entity for MESSAGE_CONTENT rows that hold a message's raw bytes keyed by MSG_ID, plus the packet
 * and protocol versions needed to read them. getMessage turns those bytes into a Message on its
 * first call and keeps the result. The content and both versions must therefore be set before
 * getMessage is first called.
 */
package com.eltetec.entity;

import com.syrenia.im.protocol.ProtocolException;
import com.syrenia.im.protocol.v2.packets.v3.Message;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

/**
 * 消息内容
 */
@Entity(table = "MESSAGE_CONTENT")
public class MessageContent {
    private String id;

    private byte[] content;

    public static final String PACKET_VER = "PACKET_VER";
    private Integer packetVersion;

    public static final String PROTOCOL_VER = "PROTOCOL_VER";
    private Integer protocolVersion;
    /**
     * 对应content
     */
    private Message message;

    public static final String MSG_ID = "MSG_ID";

    public static final String MSG_CONTENT = "MSG_CONTENT";

    @Id("MSG_ID")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column("MSG_CONTENT")
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Column(PACKET_VER)
    public Integer getPacketVersion() {
        return packetVersion;
    }

    public void setPacketVersion(Integer packetVersion) {
        this.packetVersion = packetVersion;
    }

    @Column(PROTOCOL_VER)
    public Integer getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(Integer protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Decodes lazily. If fromBytes throws ProtocolException, nothing is cached and the next call
     * tries again. After a success, later changes to the content or versions leave the returned
     * Message unchanged.
     */
    public Message getMessage() throws ProtocolException {
        if (message == null) {
            message = Message.fromBytes(this.content, this.getPacketVersion(), this.getProtocolVersion());
        }
        return message;
    }
}

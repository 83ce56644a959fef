/*
 * Serializable entity for MESSAGE_PROPS rows that describe one message: sender and message ids;
 * from, to and own ids, each with a component id; business and content types; body, status, time
 * and direction; and the file path, size and MIME type for file messages. Each public constant
 * holds the column name its getter is mapped to, and getId is marked with @Id on MSG_ID.
 * senderName is the only field whose getter carries no mapping annotation.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.services.message.MessageStatus;
import com.eltetec.services.message.MessageWay;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息的主要属性
 */
@Entity(table = "MESSAGE_PROPS")
public class MessageProperties implements Serializable {
    /**
     * 发送者编号
     */
    public static final String MSG_SENDERID = "MSG_SENDERID";
    /**
     * Mapped to its own MSG_SENDERID column, separate from the FROM_ID and OWN_ID columns; nothing
     * in this class links these values.
     */
    private String msgSenderId;

    /**
     * 消息编号
     */
    private String id;

    public static final String MSG_ID = "MSG_ID";
    /**
     * Each id column from here on (FROM, TO, OWN) is followed by a matching component-id column
     * and field.
     */
    public static final String FROM_ID = "FROM_ID";
    private String fromId;

    public static final String FROM_CMP_ID = "FROM_CMP_ID";
    private String fromComponentId;

    public static final String TO_ID = "TO_ID";
    private String toId;

    public static final String TO_CMP_ID = "TO_CMP_ID";
    private String toComponentId;

    public static final String OWN_ID = "OWN_ID";
    private String ownId;

    public static final String OWN_CMP_ID = "OWN_CMP_ID";
    private String ownComponentId;

    /**
     * 消息的业务类型
     */
    public static final String BUSI_TYPE = "BUSI_TYPE";
    /**
     * Boxed Integer, so an unset type stays null rather than defaulting to 0. The same holds for
     * msgType, fileSize and the other boxed fields.
     */
    private Integer msgBusinessType;

    /**
     * 消息正文
     */
    public static final String MSG_BODY = "MSG_BODY";
    private String msgBody;

    /**
     * 消息内容类型
     */
    public static final String MSG_TYPE = "MSG_TYPE";
    private Integer msgType;


    /**
     * The STATUS column is bound to a MessageStatus enum value, not a plain number or string, in
     * this class.
     */
    public static final String STATUS = "STATUS";
    /**
     * 当前消息的状态
     */
    private MessageStatus status;

    public static final String MSG_TIME = "MSG_TIME";
    /**
     * 消息的时间
     */
    private Date msgTime;

    /**
     * 消息的方向
     */
    public static final String MSG_WAY = "WAY";
    /**
     * The constant is named MSG_WAY, but its value, and the column getWay is mapped to, is WAY.
     */
    private MessageWay way;

    /**
     * 以下是与文件消息对应的
     */
    public static final String FILE_PATH = "FILE_PATH";
    /**
     * These file fields stay null until their setters are called, so a message that is not a file
     * keeps them empty.
     */
    private String filePath;

    public static final String FILE_SIZE = "FILE_SIZE";
    private Long fileSize;

    public static final String MIME_TYPE = "MIME_TYPE";
    private String mimeType;

    /**
     * 发送者名称, 不对应表字段
     */
    private String senderName;

    @Id("MSG_ID")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column("MSG_SENDERID")
    public String getMsgSenderId() {
        return msgSenderId;
    }

    public void setMsgSenderId(String msgSenderId) {
        this.msgSenderId = msgSenderId;
    }

    @Column("FROM_ID")
    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    @Column("FROM_CMP_ID")
    public String getFromComponentId() {
        return fromComponentId;
    }

    public void setFromComponentId(String fromComponentId) {
        this.fromComponentId = fromComponentId;
    }

    @Column("TO_ID")
    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    @Column("TO_CMP_ID")
    public String getToComponentId() {
        return toComponentId;
    }

    public void setToComponentId(String toComponentId) {
        this.toComponentId = toComponentId;
    }

    @Column("OWN_ID")
    public String getOwnId() {
        return ownId;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }

    @Column("OWN_CMP_ID")
    public String getOwnComponentId() {
        return ownComponentId;
    }

    public void setOwnComponentId(String ownComponentId) {
        this.ownComponentId = ownComponentId;
    }

    @Column("BUSI_TYPE")
    public Integer getMsgBusinessType() {
        return msgBusinessType;
    }

    public void setMsgBusinessType(Integer msgBusinessType) {
        this.msgBusinessType = msgBusinessType;
    }

    @Column("MSG_BODY")
    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    @Column("MSG_TYPE")
    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    @Column("STATUS")
    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    @Column("MSG_TIME")
    public Date getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(Date msgTime) {
        this.msgTime = msgTime;
    }

    @Column("WAY")
    public MessageWay getWay() {
        return way;
    }

    public void setWay(MessageWay way) {
        this.way = way;
    }

    @Column("FILE_PATH")
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Column("FILE_SIZE")
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    @Column("MIME_TYPE")
    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Carries no column annotation. Since the field is private, setSenderName is the only way to
     * fill it.
     */
    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}

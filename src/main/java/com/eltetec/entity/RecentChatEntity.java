/*
 * Maps one row of the RECENT_CHAT table: a recent-chat entry keyed by the composite RecentChatId.
 * It holds preview text, last message time and id, unread and held message counts, status, pin
 * flag, group-or-person type and a display priority. The getters carry the mapping, @CompositeId
 * for the key and @Column with the name constants for every other field, while the setters are
 * plain.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;
import com.eltetec.services.message.RecentChatStatus;

import java.util.Date;

/**
 * 即时信消息记录
 */
@Entity(table = RecentChatEntity.TABLE_NAME)
public class RecentChatEntity {

    /**
     * Table and column name constants; the column names are the values used in the getter
     * annotations below.
     */
    public static final String TABLE_NAME = "RECENT_CHAT";

    public static final String PRIORITY = "PRIORITY";

    public static final String CONTENT = "CONTENT";

    public static final String LAST_TIME = "LAST_TIME";

    public static final String STATUS = "STATUS";

    public static final String SUBJECT = "SUBJECT";

    public static final String HOLD_MSG_COUNT = "HOLD_MSG_COUNT";

    public static final String UNREAD_MSG_COUNT = "UNREAD_MSG_COUNT";

    /**
     * 是否置顶
     */
    public static final String TOP_RECENT_CHAT = "TOP_RECENT_CHAT";

    /**
     * 群组及个人标识
     */
    public static final String PARENT_TYPE = "PARENT_TYPE";

    /**
     * 最大优先级，也是默认值
     */
    public static final int PRIORITY_MAX = 99999;

    public static final int PRIORITY_FRONT = 1;

    /**
     * 最小优先级
     */
    public static final int PRIORITY_MIN = 0;

    /**
     * Column name for lastMessageId, declared apart from the other column names but used the same
     * way in its getter annotation.
     */
    public static final String LAST_MSG_ID = "LAST_MSG_ID";

    private RecentChatId id;

    /**
     * 显示字段
     */
    private String content;

    /**
     * 最后发消息的时间
     */
    private Date lastTime;

    /**
     * 消息状态
     */
    private RecentChatStatus status;

    /**
     * 主题描述
     */
    private String subject;

    /**
     * 未读消息数
     */
    private int unreadMessageCount;

    /**
     * 会话中消息数
     */
    private int holdMessageCount;

    /**
     * 最后一条消息Id
     */
    private String lastMessageId;

    /**
     * 是否为置顶的即时信(null || false 都可认为是未置顶)
     */
    private Boolean topRecentChat;

    /**
     * 类型：群组或个人
     */
    private String parentType;

    /**
     * 当前即时信在页面显示的先后顺序
     */
    private Integer priority = PRIORITY_MAX;

    @CompositeId
    public RecentChatId getId() {
        return id;
    }

    @Column(RecentChatEntity.PARENT_TYPE)
    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setId(RecentChatId id) {
        this.id = id;
    }

    @Column(RecentChatEntity.SUBJECT)
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Column(RecentChatEntity.CONTENT)
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Column(RecentChatEntity.LAST_TIME)
    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Both message counts are primitive ints, so they read as 0 until set and are never null.
     */
    @Column(RecentChatEntity.UNREAD_MSG_COUNT)
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    @Column(RecentChatEntity.HOLD_MSG_COUNT)
    public int getHoldMessageCount() {
        return holdMessageCount;
    }

    public void setHoldMessageCount(int holdMessageCount) {
        this.holdMessageCount = holdMessageCount;
    }

    @Column(RecentChatEntity.STATUS)
    public RecentChatStatus getStatus() {
        return status;
    }

    public void setStatus(RecentChatStatus status) {
        this.status = status;
    }

    /**
     * Returned exactly as stored, with no null-to-false conversion here, unlike
     * RecordTime.getRemind.
     */
    @Column(RecentChatEntity.TOP_RECENT_CHAT)
    public Boolean getTopRecentChat() {
        return topRecentChat;
    }

    public void setTopRecentChat(Boolean topRecentChat) {
        this.topRecentChat = topRecentChat;
    }

    /**
     * A new object starts at PRIORITY_MAX, so an entity whose priority is never set returns 99999
     * here; a null passed to the setter is kept as null.
     */
    @Column(RecentChatEntity.PRIORITY)
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Column(RecentChatEntity.LAST_MSG_ID)
    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }
}

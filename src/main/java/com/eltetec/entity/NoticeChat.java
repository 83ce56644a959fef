/*
 * Entity for NOTICE_CHAT rows describing a notice: numeric id, title, content, creation date and
 * creating user, state, target group name and a confirmed flag. Each column name is kept in a
 * public constant that the getter annotations use. The class also holds a list of NoticeUser
 * records, which has no column annotation and is filled only through setUserList.
 * getNoticeConfirmed reports a missing flag as false.
 */
package com.eltetec.entity;

import com.eltetec.chat.noticechat.NoticeStateEnum;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.util.Date;
import java.util.List;

/**
 * 通告聊天
 */
@Entity(table = NoticeChat.TABLE_NAME)
public class NoticeChat {
    public static final String TABLE_NAME = "NOTICE_CHAT";
    public static final String NOTICE_ID="NOTICE_ID";
    public static final String NOTICE_TITLE="NOTICE_TITLE";
    public static final String NOTICE_CONTENT = "NOTICE_CONTENT";
    public static final String NOTICE_CREATE_DATE = "NOTICE_CREATE_DATE";
    public static final String NOTICE_CREATE_USERID = "NOTICE_CREATE_USERID";
    public static final String NOTICE_STATE = "NOTICE_STATE";
    public static final String NOTICE_STATE_NAME="NOTICE_STATE_NAME";
    public static final String NOTICE_CONFIRMED = "NOTICE_CONFIRMED";



    private Long noticeId;

    /**
     * 通告标题
     */
    private String noticeTitle;

    /**
     * 通告内容
     */
    private String noticeContent;

    /**
     * 创建通告时间
     */
    private Date noticeCreateDate;

    /**
     * 创建通告用户编号
     */
    private String noticeCreateUserId;

    /**
     * 通告状态
     */
    private NoticeStateEnum noticeState;
    /**
     * 发送目标圈名称
     */
    private String noticeGroupName;
    /**
     * 是否确认
     */
    private Boolean noticeConfirmed;

    @Id(NOTICE_ID)
    public Long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }

    @Column(NOTICE_TITLE)
    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    @Column(NOTICE_CONTENT)
    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    @Column(NOTICE_CREATE_DATE)
    public Date getNoticeCreateDate() {
        return noticeCreateDate;
    }

    public void setNoticeCreateDate(Date noticeCreateDate) {
        this.noticeCreateDate = noticeCreateDate;
    }

    @Column(NOTICE_CREATE_USERID)
    public String getNoticeCreateUserId() {
        return noticeCreateUserId;
    }

    public void setNoticeCreateUserId(String noticeCreateUserId) {
        this.noticeCreateUserId = noticeCreateUserId;
    }

    @Column(NOTICE_STATE)
    public NoticeStateEnum getNoticeState() {
        return noticeState;
    }

    public void setNoticeState(NoticeStateEnum noticeState) {
        this.noticeState = noticeState;
    }
    /**
     * The group name is bound to the NOTICE_STATE_NAME column, so changing that constant moves
     * this property.
     */
    @Column(NOTICE_STATE_NAME)
    public String getNoticeGroupName() {
        return noticeGroupName;
    }

    public void setNoticeGroupName(String noticeGroupName) {
        this.noticeGroupName = noticeGroupName;
    }
    /**
     * Converts null to false. A row with no confirmed value, or a new object before
     * setNoticeConfirmed is called, yields false; setNoticeConfirmed(true) yields true. The field
     * itself still holds null until it is set.
     */
    @Column(NOTICE_CONFIRMED)
    public Boolean getNoticeConfirmed() {
        return noticeConfirmed==null?false:noticeConfirmed;
    }

    public void setNoticeConfirmed(Boolean noticeConfirmed) {
        this.noticeConfirmed = noticeConfirmed;
    }
    /**
     * Per-user detail rows for this notice. The list has no annotation, so it is not among this
     * class's mapped columns.
     */
    private List<NoticeUser> userList;

    public List<NoticeUser> getUserList() {
        return userList;
    }

    public void setUserList(List<NoticeUser> userList) {
        this.userList = userList;
    }
}

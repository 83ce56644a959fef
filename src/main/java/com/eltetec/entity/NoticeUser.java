/*
 * Entity for NOTICE_USER rows that record one user's receipt of one notice, keyed by a
 * NoticeUserId of notice id and IM number. getNoticeId and getImNumber read straight through that
 * key. The receive and read flags report null as false, and clone makes a shallow copy.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;

import java.util.Date;

@Entity(table = NoticeUser.TABLE_NAME)
public class NoticeUser implements Cloneable {
    public static final String TABLE_NAME = "NOTICE_USER";
    public static final String IM_USER_NAME = "IM_USER_NAME";
    public static final String RECEIVE_TIME = "RECEIVE_TIME";
    public static final String READ_TIME = "READ_TIME";
    public static final String RECEIVE = "RECEIVE";
    public static final String READ = "READ";

    private NoticeUserId noticeUserId;
    private String imUserName;
    private Date receiveTime;
    private Date readTime;
    private Boolean receive;
    private Boolean read;
    /**
     * Public fields with no column annotation, outside the mapped getters.
     */
    public String type;
    public String phone;
    /**
     * Object.clone gives a shallow copy, so the clone shares the same NoticeUserId and Date
     * objects with the original. Null would be returned only if CloneNotSupportedException were
     * thrown, which implementing Cloneable avoids.
     */
    public Object clone() {
        Object o = null;
        try {
            o = (NoticeUser) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Delegates to the composite id, so noticeUserId must be set first or a NullPointerException
     * results; the same holds for getImNumber.
     */
    public Long getNoticeId(){
        return noticeUserId.getNoticeId();
    }
    public String getImNumber(){
        return noticeUserId.getImNumber();
    }
    @CompositeId
    public NoticeUserId getNoticeUserId() {
        return noticeUserId;
    }

    public void setNoticeUserId(NoticeUserId noticeUserId) {
        this.noticeUserId = noticeUserId;
    }

    @Column(IM_USER_NAME)
    public String getImUserName() {
        return imUserName;
    }

    public void setImUserName(String imUserName) {
        this.imUserName = imUserName;
    }

    @Column(RECEIVE_TIME)
    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    @Column(READ_TIME)
    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    /**
     * Null reads as false, as in getRead.
     */
    @Column(RECEIVE)
    public Boolean getReceive() {
        return receive==null?false:receive;
    }

    public void setReceive(Boolean receive) {
        this.receive = receive;
    }

    @Column(READ)
    public Boolean getRead() {
        return read==null?false:read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }
}

/*
 * Composite key for NOTICE_USER that pairs a Long notice id with a string IM number; each getter
 * is annotated with its column constant.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

public class NoticeUserId {
    private Long noticeId;
    private String imNumber;
    public static final String IM_NUMBER = "IM_NUMBER";
    public static final String NOTICE_ID = "NOTICE_ID";

    @Column(NOTICE_ID)
    public Long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }

    @Column(IM_NUMBER)
    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }
}

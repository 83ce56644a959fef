/*
 * Maps one row of the RECORD_TIME table: a desk note keyed by the Long recordId, with content,
 * type, creation and remind times, a remind flag, share fields and source ids. The @Id and @Column
 * getter annotations define the mapping, and the attached file list travels with the object
 * without a column. PlanRemind.updateRemind2RecordTime reads recordId, content and remindTime to
 * create or refresh a calendar event for the note.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.functions.recordtime.RecordTimeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@Entity(table = RecordTime.TABLE_NAME)
public class RecordTime implements Serializable {

    /**
     * Table and column name constants, used as the values of the getter annotations below.
     */
    public static final String TABLE_NAME = "RECORD_TIME";

    /**
     * 标识ID
     */
    public static final String RECORD_ID = "RECORD_ID";

    /**
     * 内容
     */
    public static final String CONTENT = "CONTENT";

    /**
     * 类型
     */
    public static final String TYPE = "TYPE";

    /**
     * 创建的时间
     */
    public static final String CREATE_DATE = "CREATE_DATE";

    /**
     * 提醒时间
     */
    public static final String REMIND_TIME = "REMIND_TIME";

    /**
     * 是否进行日历提醒
     */
    public static final String REMIND = "REMIND";

    /**
     * 分享相关的URL
     */
    public static final String SHARE_URL = "SHARE_URL";

    /**
     * 分享相关的标题
     */
    public static final String SHARE_TITLE = "SHARE_TITLE";

    /**
     * 分享相关的描述
     */
    public static final String SHARE_DESC = "SHARE_DESC";

    /**
     * 来源
     */
    public static final String SOURCE = "SOURCE";

    /**
     * 来源的唯一标识
     */
    public static final String SOURCE_ID = "SOURCE_ID";

    /**
     * 来源对象的扩展Id
     */
    public static final String SOURCE_EXTEND_ID = "SOURCE_EXTEND_ID";

    /**
     * Primary key; PlanRemind stores the same value in its PLAN_ID column, so one id names both
     * the note and its reminder row.
     */
    private Long recordId;

    /**
     * 数据来源
     */
    private String source;

    /**
     * 来源对象的唯一标识
     */
    private String sourceId;

    /**
     * 分享的URL
     */
    private String shareURL;

    /**
     * 分享来源的标题
     */
    private String shareTitle;

    /**
     * 分享来源的内容描述
     */
    private String shareDesc;

    /**
     * 来源对象的扩展Id
     */
    private String sourceExtendId;

    /**
     * 内容
     */
    private String content;

    /**
     * 类型
     * 
     * @see RecordTimeType
     */
    private RecordTimeType type;

    /**
     * 创建时间
     */
    private Date createDate;

    /**
     * 事件的时间
     */
    private Date remindTime;

    /**
     * 是否进行提醒
     */
    private Boolean remind;

    /**
     * 附带的附件列表
     */
    private ArrayList<RecordTimeFile> fileList;

    @Id(RecordTime.RECORD_ID)
    public Long getRecordId() {
        return recordId;
    }

    /**
     * Content must be non-empty for PlanRemind to make a reminder; when it is 5 characters or
     * longer, its first 5 form the event title.
     */
    @Column(RecordTime.CONTENT)
    public String getContent() {
        return content;
    }

    @Column(RecordTime.TYPE)
    public RecordTimeType getType() {
        return type;
    }

    @Column(RecordTime.CREATE_DATE)
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * PlanRemind uses this as both the remind time and the event start time; a null value or one
     * earlier than now means no reminder is made.
     */
    @Column(RecordTime.REMIND_TIME)
    public Date getRemindTime() {
        return remindTime;
    }

    /**
     * Never returns null: a null field reads as false, so callers can unbox the result directly.
     */
    @Column(RecordTime.REMIND)
    public Boolean getRemind() {
        return remind == null ? false : remind;
    }

    @Column(RecordTime.SHARE_URL)
    public String getShareURL() {
        return shareURL;
    }

    @Column(RecordTime.SHARE_TITLE)
    public String getShareTitle() {
        return shareTitle;
    }

    @Column(RecordTime.SHARE_DESC)
    public String getShareDesc() {
        return shareDesc;
    }

    @Column(RecordTime.SOURCE)
    public String getSource() {
        return source;
    }

    @Column(RecordTime.SOURCE_ID)
    public String getSourceId() {
        return sourceId;
    }

    @Column(RecordTime.SOURCE_EXTEND_ID)
    public String getSourceExtendId() {
        return sourceExtendId;
    }

    public void setSourceExtendId(String sourceExtendId) {
        this.sourceExtendId = sourceExtendId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(RecordTimeType type) {
        this.type = type;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setRemindTime(Date remindTime) {
        this.remindTime = remindTime;
    }

    /**
     * Stores null as given; getRemind then reports it as false.
     */
    public void setRemind(Boolean remind) {
        this.remind = remind;
    }

    public ArrayList<RecordTimeFile> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<RecordTimeFile> fileList) {
        this.fileList = fileList;
    }

}

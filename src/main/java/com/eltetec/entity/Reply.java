/*
 * Stores one reply to a zone entry in the ZONE_REPLY table, and ZONE_ID points at the entry that
 * was replied to. The getters carry the @Id and @Column mapping through the name constants. Each
 * reply row holds the creator's id and name, and also the id and name of the user being replied
 * to.
 */
package com.eltetec.entity;

import com.eltetec.chat.zone.GxZoneReplyType;
import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * The table is written here as a literal rather than as TABLE_NAME, so the two must stay equal or
 * the constant names a different table from the mapped one.
 */
@Entity(table = "ZONE_REPLY")
public class Reply implements Serializable {
	public final static String TABLE_NAME = "ZONE_REPLY";
	public final static String REPLY_ID = "REPLY_ID";
	public final static String ZONE_ID = "ZONE_ID";
	public final static String CONTENT_TEXT = "CONTENT_TEXT";
	public final static String REPLY_TYPE = "REPLY_TYPE";
	public final static String STATE = "STATE";
	public final static String CREATE_DATE = "CREATE_DATE";
	public final static String CREATE_USERID = "CREATE_USERID";
	/**
	 * The constant's value is CREATE_USERN_AME exactly as written, and the mapped column name is
	 * that text.
	 */
	public final static String CREATE_USERN_AME = "CREATE_USERN_AME";
	public final static String REPLY_USERID = "REPLY_USERID";
	public final static String REPLY_USER_NAME = "REPLY_USER_NAME";
	/** 回复者ID和名称 */
	public String replyUserId, replyUserName;
	
	/**
	 * These fields are public, so code can assign them directly without the setters; the annotated
	 * getters return whatever was last assigned either way.
	 */
	public Long replyId; // 评论ID
	public Long zoneId; // 所属空间条目的ID
	public String contentText; // 回复内容
	public GxZoneReplyType replyType; // 评论类别
	public String state; // 状态
	public Date createDate; // 建立时间
	public String createUserId; // 建立者ID
	public String createUserName;// 建立者名字

	@Id(REPLY_ID)
	public Long getReplyId() {
		return replyId;
	}
	@Column(ZONE_ID)
	public Long getZoneId() {
		return zoneId;
	}
	@Column(CONTENT_TEXT)
	public String getContentText() {
		return contentText;
	}
	@Column(REPLY_TYPE)
	public GxZoneReplyType getReplyType() {
		return replyType;
	}
	@Column(STATE)
	public String getState() {
		return state;
	}
	@Column(CREATE_DATE)
	public Date getCreateDate() {
		return createDate;
	}
	@Column(CREATE_USERID)
	public String getCreateUserId() {
		return createUserId;
	}
	@Column(CREATE_USERN_AME)
	public String getCreateUserName() {
		return createUserName;
	}
	/**
	 * The reply-target id and name are separate strings, and nothing here checks that they are set
	 * together.
	 */
	@Column(REPLY_USERID)
	public String getReplyUserId() {
		return replyUserId;
	}
	@Column(REPLY_USER_NAME)
	public String getReplyUserName() {
		return replyUserName;
	}
	public void setReplyId(Long replyId) {
		this.replyId = replyId;
	}
	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public void setReplyType(GxZoneReplyType replyType) {
		this.replyType = replyType;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

}

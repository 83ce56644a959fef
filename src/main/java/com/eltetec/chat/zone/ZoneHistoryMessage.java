/*
 * Plain data holder with no logic. zoneId and zoneCoutent describe my post, the reply fields tell
 * who reacted and what they wrote, and gxZoneReplyType holds which kind of reaction it was. Every
 * field is an object type and stays null until its setter runs.
 */
package com.eltetec.chat.zone;

import java.util.Date;

/**
 * A reply or like on one of my zone posts, with the post it was on.
 */
public class ZoneHistoryMessage {
	private Long zoneId;
	private String zoneCoutent;
	private GxZoneReplyType gxZoneReplyType;
	private String replyUserId;
	private String replyNickName;
	private String replyCoutent;
	/**
	 * A nullable Date; nothing in this class formats or converts it.
	 */
	private Date replyTime;
	/**
	 * Boxed Long, so it is null when no file id was set.
	 */
	private Long firstZoneFileId;

	public Long getZoneId() {
		return zoneId;
	}

	public void setZoneId(Long zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneCoutent() {
		return zoneCoutent;
	}

	public void setZoneCoutent(String zoneCoutent) {
		this.zoneCoutent = zoneCoutent;
	}

	public GxZoneReplyType getGxZoneReplyType() {
		return gxZoneReplyType;
	}

	public void setGxZoneReplyType(GxZoneReplyType gxZoneReplyType) {
		this.gxZoneReplyType = gxZoneReplyType;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyNickName() {
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}

	public String getReplyCoutent() {
		return replyCoutent;
	}

	public void setReplyCoutent(String replyCoutent) {
		this.replyCoutent = replyCoutent;
	}

	public Date getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(Date replyTime) {
		this.replyTime = replyTime;
	}

	public Long getFirstZoneFileId() {
		return firstZoneFileId;
	}

	public void setFirstZoneFileId(Long firstZoneFileId) {
		this.firstZoneFileId = firstZoneFileId;
	}
}

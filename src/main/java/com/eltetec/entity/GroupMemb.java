/*
 * Holds one GROUP_MEMBER row, keyed by a GroupMemberId composite of group and member IDs, plus a
 * per-group remark, nickname and availability flag. The untagged group and member accessors
 * forward to and from that key object.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;

import java.io.Serializable;

@Entity(table = GroupMemb.TABLE_NAME)
public class GroupMemb implements Serializable {
	public static final String TABLE_NAME = "GROUP_MEMBER";
	public static final String AVAILABLE = "AVAILABLE";
	public static final String GROUP_REMARK = "GROUP_REMARK";
	public static final String NICK_NAME = "NICK_NAME";

	private GroupMemberId id;
	private String groupRemark;
	private String nickName;
	private Boolean available;

	@CompositeId
	public GroupMemberId getId() {
		return id;
	}

	@Column(GROUP_REMARK)
	public String getGroupRemark() {
		return groupRemark;
	}

	@Column(NICK_NAME)
	public String getNickName() {
		return nickName;
	}

	@Column(AVAILABLE)
	public Boolean getAvailable() {
		return available;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public void setGroupRemark(String groupRemark) {
		this.groupRemark = groupRemark;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setId(GroupMemberId id) {
		this.id = id;
	}
	
	/**
	 * Reads through the key object, so setId must already have supplied a non-null GroupMemberId;
	 * otherwise this and the three accessors below throw NullPointerException.
	 */
	public String getGroupId() {
		return id.getGroupId();
	}

	public String getMemberId() {
		return id.getMemberId();
	}
	
	/**
	 * Changes the key object in place, so any other holder of the same GroupMemberId sees the new
	 * value.
	 */
	public void setGroupId(String groupId) {
		id.setGroupId(groupId);
	}

	public void setMemberId(String memberId) {
		id.setMemberId(memberId);
	}
}

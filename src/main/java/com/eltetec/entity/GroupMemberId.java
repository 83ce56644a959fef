/*
 * Pairs a group ID with a member ID as the composite key that GroupMemb exposes through
 * @CompositeId; each getter carries its column name, and the class has no table annotation of its
 * own.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

import java.io.Serializable;

public class GroupMemberId implements Serializable {
	public static final String GROUP_ID = "GROUP_ID";
	public static final String MEMBER_ID = "MEMBER_ID";

	private String groupId;
	private String memberId;

	public GroupMemberId() {
	}

	public GroupMemberId(String groupId, String memberId) {
		this.groupId = groupId;
		this.memberId = memberId;
	}

	@Column(GROUP_ID)
	public String getGroupId() {
		return groupId;
	}

	@Column(MEMBER_ID)
	public String getMemberId() {
		return memberId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}

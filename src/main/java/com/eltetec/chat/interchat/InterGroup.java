/*
 * Immutable pair of a group id and its display name; the constructor is the only place either is
 * set.
 */
package com.eltetec.chat.interchat;

public class InterGroup {
	private String groupId;
	private String groupName;

	public InterGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}

/*
 * Serializable, immutable pair of a task participant's IM id and display name; both fields are
 * final and set only by the constructor.
 */
package com.bradatro.oa.im.imtask;

import java.io.Serializable;

/**
 * 任务的参与人：IM 号与显示名
 */
public class TaskUserInfo implements Serializable {

	private final String userId;

	private final String userName;

	public TaskUserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}

/*
 * Serializable selection entry holding an im number and a display name; both may be null, and the
 * no-argument constructor leaves them null.
 */
package com.bradatro.oa.im.improvider;

import java.io.Serializable;

/**
 * 建群、通知等界面中选中的成员；imNumber 为空的一项是“添加”按钮
 */
public class GroupMember implements Serializable {

	private String imNumber;

	private String name;

	public GroupMember() {
	}

	public GroupMember(String imNumber, String name) {
		this.imNumber = imNumber;
		this.name = name;
	}

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * A serializable user with a global id, a user id and a name, each null until its setter is
 * called.
 */
package com.eltetec.chat.ctchat.ctmodel;

import java.io.Serializable;

public class CtUser implements Serializable {
	private String globalId;
	private String userId;
	private String name;

	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

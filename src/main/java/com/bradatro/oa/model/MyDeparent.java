/*
 * Holds four strings for a subordinate: a record id, a user id, the employee's name and the
 * department name.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

/**
 * A subordinate and the department he belongs to.
 */
public class MyDeparent implements Serializable {
	private String id;
	/**
	 * userId is kept apart from id. Both are strings, so any numeric ids arrive here already as
	 * text.
	 */
	private String userId;
	private String emName;
	private String depName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmName() {
		return emName;
	}

	public void setEmName(String emName) {
		this.emName = emName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}
}

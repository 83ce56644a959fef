/*
 * A serializable id and name pair. The empty constructor and setters let it be filled field by
 * field, and the other constructor sets both at once.
 */
package com.eltetec.chat;

import java.io.Serializable;

/**
 * One member cell of a member grid: the member's id and the name shown under the icon.
 */
public class GridMember implements Serializable {
	private String id;
	private String name;

	public GridMember() {
	}

	public GridMember(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

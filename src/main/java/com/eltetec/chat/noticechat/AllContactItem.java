/*
 * Row model for a member chooser list: every field is filled through setters, and type tells an
 * org row from a user row.
 */
package com.eltetec.chat.noticechat;

/**
 * One row of the org member chooser: an org with its checked-user count, or a user.
 */
public class AllContactItem {
	private long id;
	/**
	 * Only ever written: pid has a setter but no getter, so nothing in this class reads it back.
	 */
	private long pid;
	private AllContactType type;
	private String name;
	private String orgName;
	private String globalId;
	private long count;
	/**
	 * With no initialisers, check starts false and count starts 0 until a setter changes them.
	 */
	private boolean check;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public AllContactType getType() {
		return type;
	}

	public void setType(AllContactType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getGlobalId() {
		return globalId;
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

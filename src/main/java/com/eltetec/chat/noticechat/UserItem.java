/*
 * Plain holder for one org-tree user: u and oid can only be read here, while name, org name and
 * check change through setters.
 */
package com.eltetec.chat.noticechat;

/**
 * A user of the org tree as the server lists it: global id u and org id oid; name and org name are filled in locally.
 */
public class UserItem {
	private String u;
	private long oid;
	private String name;
	private String orgName;
	/**
	 * Defaults to false, so a new item starts unchecked.
	 */
	private boolean check;

	public String getU() {
		return u;
	}

	public long getOid() {
		return oid;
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

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}

/*
 * Holds one selectable item: an id, a p value, an n text and a check flag that marks whether the
 * item has been chosen.
 */
package com.eltetec.chat.noticechat;

public class OrgItem {

	private long id;
	private long p;
	private String n;
	private boolean check;//该关键字用来判定是否已被选择

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getP() {
		return p;
	}

	public void setP(long p) {
		this.p = p;
	}

	public String getN() {
		return n;
	}

	public void setN(String n) {
		this.n = n;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
	
	
}

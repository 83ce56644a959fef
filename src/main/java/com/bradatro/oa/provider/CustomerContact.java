/*
 * Pairs one contact with the short name of its customer; both values are only set, never read back
 * within the class.
 */
package com.bradatro.oa.provider;

import java.io.Serializable;

/**
 * 客户的一个联系人及其所属客户的简称
 */
public class CustomerContact implements Serializable {

	private String briefName;

	private Contact contact;

	public void setBriefName(String briefName) {
		this.briefName = briefName;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
}

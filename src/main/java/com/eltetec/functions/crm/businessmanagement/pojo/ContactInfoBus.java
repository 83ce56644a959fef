/*
 * Serializable pair of telephone and email strings, readable through getters and filled only by
 * reflection or deserialization.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

public class ContactInfoBus implements Serializable {
	private String telephone;
	private String email;

	public String getTelephone() {
		return telephone;
	}

	public String getEmail() {
		return email;
	}
}

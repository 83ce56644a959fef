/*
 * Serializable bean for one item of a business daily paper, holding its id, type, customer name,
 * contact name and one more string field; every member is a plain getter or setter.
 */
package com.eltetec.functions.business;

import java.io.Serializable;

public class BusinessDailyPaperItem implements Serializable {
	/**
	 * A boxed Long that stays null until set, so unboxing it to a long before then throws a
	 * NullPointerException.
	 */
	private Long id;
	/**
	 * A reference to BusinessDailyPaperType that may be null, since the setter accepts any value.
	 */
	private BusinessDailyPaperType type;
	private String customerName;
	private String contactName;
	private String coutent;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BusinessDailyPaperType getType() {
		return type;
	}

	public void setType(BusinessDailyPaperType type) {
		this.type = type;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getCoutent() {
		return coutent;
	}

	public void setCoutent(String coutent) {
		this.coutent = coutent;
	}
}

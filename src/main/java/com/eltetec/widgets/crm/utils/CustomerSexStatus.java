/*
 * Immutable pair of a SexEnum and its display name for a choice list; both are set once in the
 * constructor.
 */
package com.eltetec.widgets.crm.utils;

import com.eltetec.entity.SexEnum;

/**
 * One choice of the sex list, shown by name and stored as its SexEnum.
 */
public class CustomerSexStatus {
	private SexEnum id;
	private String name;

	public CustomerSexStatus(SexEnum id, String name) {
		this.id = id;
		this.name = name;
	}

	public SexEnum getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

/*
 * Immutable pair of an id and a display name. The id is a boxed Long, so it may be null.
 */
package com.eltetec.widgets.crm.utils;

/**
 * One choice of a customer base-data list, shown by name and stored by id.
 */
public class CustomerStatus {
	private Long id;
	private String name;

	public CustomerStatus(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

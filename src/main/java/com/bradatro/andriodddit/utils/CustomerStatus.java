package com.bradatro.andriodddit.utils;

import java.io.Serializable;

/**
 * One choice of a base-data drop-down list, shown by name and stored by id.
 */
public class CustomerStatus implements Serializable {
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public CustomerStatus(Long id, String name) {
		this.id = id;
		this.name = name;
	}
}

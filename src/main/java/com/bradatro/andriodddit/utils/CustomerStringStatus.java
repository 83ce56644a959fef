package com.bradatro.andriodddit.utils;

import java.io.Serializable;

/**
 * A drop-down choice stored by a string id.
 */
public class CustomerStringStatus implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public CustomerStringStatus(String id, String name) {
		this.id = id;
		this.name = name;
	}
}

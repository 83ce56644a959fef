package com.bradatro.andriodddit.utils;

import java.io.Serializable;

/**
 * A drop-down choice stored by a number id.
 */
public class CustomerNumberStatus implements Serializable {
	private Number id;
	private String name;

	public Number getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public CustomerNumberStatus(Number id, String name) {
		this.id = id;
		this.name = name;
	}
}

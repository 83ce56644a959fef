package com.bradatro.andriodddit.ui;

import java.io.Serializable;

/**
 * Names the drop-down editor a list of DropItem fills, with the dialog title.
 */
public class DropKeyDescription implements Serializable {
	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public DropKeyDescription(String name, String description) {
		this.name = name;
		this.description = description;
	}
}

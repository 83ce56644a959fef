package com.bradatro.andriodddit.ui;

import java.io.Serializable;

/**
 * A serializable Binding: the prototype is named by its class.
 */
public class BindDescription implements Serializable {
	private String name;
	private String description;
	private String prototypeName;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPrototypeName() {
		return prototypeName;
	}

	public BindDescription(String name, String description, String prototypeName) {
		this.name = name;
		this.description = description;
		this.prototypeName = prototypeName;
	}
}

/*
 * Two plain strings, a name and a description, set and read through accessors with no logic or
 * checks.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

/**
 * A handling action (button) of a workflow task.
 */
public class MobileTaskAction implements Serializable {
	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

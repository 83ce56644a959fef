package com.bradatro.andriodddit.ui;

import java.io.Serializable;

/**
 * One entry of a drop-down list handed to DetailsActivity, shown by name and stored by id.
 */
public class DropItem implements Serializable {
	private Object id;
	private String name;

	public Object getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DropItem(Object id, String name) {
		this.id = id;
		this.name = name;
	}
}

/*
 * A Serializable bean for a picked chat target, holding its id, component id, display name and an
 * int type flag.
 */
package com.bradatro.oa.model;

import java.io.Serializable;

/**
 * A chat target picked in a chooser: type 1 is a group (with its domain as component id), 0 a contact.
 */
public class ChooseContact implements Serializable {
	private String id;
	private String componentId;
	private String name;
	/**
	 * A primitive int, so an unset type reads as 0, the same value as a contact.
	 */
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

/*
 * Immutable id and value of a drop-list entry, plus a selectable flag that can be set.
 */
package com.eltetec.widgets.webapp.droplist;

/**
 * One entry of a web app's drop list; an entry that is not selectable is shown disabled.
 */
public class DropItem {
	private String id;
	private String value;
	/**
	 * Defaults to false and is not set by the constructor, so a new entry is not selectable until
	 * setSelectable(true) is called.
	 */
	private boolean selectable;

	public DropItem(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
}

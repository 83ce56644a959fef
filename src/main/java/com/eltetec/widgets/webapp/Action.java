/*
 * Bean for one action of a web app's menu: an id, a label, and disabled and hidden flags. Both
 * flags default to false, so a new action is enabled and visible.
 */
package com.eltetec.widgets.webapp;

/**
 * One menu item a web app puts in its action menu.
 */
public class Action {
	private String id;
	private String text;
	private boolean disabled;
	private boolean hidden;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}

package com.bradatro.oa.model;

/**
 * The drop-down list item of the old screens; it is the same item as the new client's.
 */
public class DropItem extends com.eltetec.widgets.DropItem {

	public DropItem() {
	}

	public DropItem(Object key, String value) {
		super(key, value);
	}
}

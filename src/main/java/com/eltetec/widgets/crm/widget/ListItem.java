/*
 * Item exposing named attributes that list and tree widgets read and match on.
 */
package com.eltetec.widgets.crm.widget;

public interface ListItem {

	public Object getAttribute(String name);
}

/*
 * Indexed item source with a lookup by attribute name and value.
 */
package com.eltetec.widgets.crm.widget;

public interface ListModel {

	public int getCount();

	public ListItem findItem(String name, Object value);

	public ListItem getItem(int position);
}

/*
 * findItem scans positions 0 to getCount()-1 and returns the first item whose named attribute
 * equals value, or null; value must be non-null.
 */
package com.eltetec.widgets.crm.widget;

public abstract class AbstractListModel implements ListModel {

	@Override
	public ListItem findItem(String name, Object value) {
		int size = getCount();
		ListItem result = null;
		for (int i = 0; i < size; i++) {
			ListItem item = getItem(i);
			if (value.equals(item.getAttribute(name))) {
				result = item;
				break;
			}
		}
		return result;
	}

}

package com.bradatro.andriodddit.widget;

/**
 * Linear findItem returning the first item whose property equals value, or null; value must be
 * non-null.
 */
public abstract class AbstractListModel implements ListModel {

	@Override
	public ListItem findItem(String property, Object value) {
		int cnt = getCount();
		for (int i = 0; i < cnt; i++) {
			ListItem item = getItem(i);
			if (value.equals(item.getAttribute(property))) {
				return item;
			}
		}
		return null;
	}

}

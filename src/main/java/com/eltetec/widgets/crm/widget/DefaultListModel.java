/*
 * Adapts any list to the list model and wraps each element on every read.
 */
package com.eltetec.widgets.crm.widget;

import java.util.List;

/**
 * A list model over a plain list; an element that is no ListItem is read as a bean through its getters.
 */
public class DefaultListModel extends AbstractListModel {
	private List<?> items;

	public DefaultListModel(List<?> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(int position) {
		Object item = items.get(position);
		// A new BeanListItem is made on each call for a plain element, so two reads of one
		// position give different wrappers.
		return item instanceof ListItem ? (ListItem) item : new BeanListItem(item);
	}
}

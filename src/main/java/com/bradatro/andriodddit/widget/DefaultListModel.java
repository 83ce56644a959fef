package com.bradatro.andriodddit.widget;

import java.util.List;

/**
 * A list model over a plain list of beans, read through their getters.
 */
public class DefaultListModel extends AbstractListModel {
	private List<?> list;

	public DefaultListModel(List<?> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ListItem getItem(int position) {
		return new BeanListItem(list.get(position));
	}
}

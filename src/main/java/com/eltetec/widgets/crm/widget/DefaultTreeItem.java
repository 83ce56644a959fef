/*
 * Tree node holding a fixed id plus a map of named attributes, with children linked to their
 * parent by addChild.
 */
package com.eltetec.widgets.crm.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTreeItem implements TreeItem {

	private Map<String, Object> attributes = new HashMap<String, Object>();

	private List<TreeItem> children = new ArrayList<TreeItem>();

	private DefaultTreeItem parent;

	private Long id;

	public DefaultTreeItem(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	@Override
	public TreeItem getParent() {
		return parent;
	}

	@Override
	public TreeItem[] getChildren() {
		// A new array is returned on each call, so changing it leaves the child list intact.
		return children.toArray(new TreeItem[children.size()]);
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	@Override
	public boolean allowSelect() {
		return true;
	}

	@Override
	public Object getAttribute(String name) {
		// The name "id" always reads the constructor id, so a value stored under "id" with
		// setAttribute is never returned.
		if ("id".equals(name)) {
			return this.id;
		}
		return attributes.get(name);
	}

	public void addChild(DefaultTreeItem item) {
		children.add(item);
		item.parent = this;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}

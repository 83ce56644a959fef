/*
 * Tree node over a bean: attributes come from BeanListItem's reflective getters, while addChild
 * links children both ways so getParent and getChildren work; a childless node is a leaf and every
 * node is selectable.
 */
package com.eltetec.widgets.crm.widget;

import java.util.ArrayList;
import java.util.List;

public class BeanTreeItem extends BeanListItem implements TreeItem {

	private TreeItem parent;

	private List<TreeItem> children = new ArrayList<TreeItem>();

	public BeanTreeItem(Object bean) {
		super(bean);
	}

	@Override
	public TreeItem getParent() {
		return this.parent;
	}

	@Override
	public TreeItem[] getChildren() {
		return children.toArray(new TreeItem[children.size()]);
	}

	@Override
	public boolean isLeaf() {
		return children.size() == 0;
	}

	@Override
	public boolean allowSelect() {
		return true;
	}

	public void addChild(BeanTreeItem item) {
		children.add(item);
		item.parent = this;
	}
}

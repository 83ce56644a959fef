/*
 * A bean list item that also forms a tree, holding its parent and an ordered list of children.
 */
package com.bradatro.andriodddit.widget;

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
		return parent;
	}

	@Override
	public TreeItem[] getChildren() {
		// Returns a new array, so changing it does not alter the children.
		return children.toArray(new TreeItem[children.size()]);
	}

	@Override
	public boolean isLeaf() {
		return children.size()==0;
	}

	@Override
	public boolean allowSelect() {
		return true;
	}
	
	public void addChild(BeanTreeItem child){
		children.add(child);
		// Only addChild sets parent; a root keeps null.
		child.parent = this;
	}
}

/*
 * A ListItem that also sits in a tree, with links to its parent and children, a leaf flag and a
 * flag for whether it may be selected.
 */
package com.eltetec.widgets.crm.widget;

public interface TreeItem extends ListItem {
	TreeItem getParent();

	TreeItem[] getChildren();

	/**
	 * TreeModelAdapter descends only into items for which this returns false.
	 */
	boolean isLeaf();
	
	boolean allowSelect();
}

/*
 * Supplies a tree: its root, an item found by id name and value, and a test for the root that is
 * used when moving up a level.
 */
package com.eltetec.widgets.crm.widget;

public interface TreeModel {
	TreeItem getRoot();
	TreeItem findItem(String id,Object value);
	boolean isRoot(TreeItem item);
}

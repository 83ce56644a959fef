/*
 * Tree source: root item, lookup by attribute value, and a root test.
 */
package com.bradatro.andriodddit.widget;

public interface TreeModel {
	public TreeItem getRoot();
	
	public TreeItem findItem(String attributeName, Object value);
	
	public boolean isRoot(TreeItem item);
}

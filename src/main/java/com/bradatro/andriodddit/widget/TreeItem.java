/*
 * List item that also knows its parent, children, leaf state and selectability.
 */
package com.bradatro.andriodddit.widget;

public interface TreeItem extends ListItem{

	public TreeItem getParent();
	
	public boolean isLeaf();
	
	public boolean allowSelect();
	
	public TreeItem[] getChildren();
}

/*
 * Tree model rooted at a DefaultTreeItem; isRoot casts the item to DefaultTreeItem and compares
 * its id with the root's.
 */
package com.eltetec.widgets.crm.widget;

public class DefaultTreeModel extends AbstractTreeModel {

	private DefaultTreeItem root;

	public DefaultTreeModel(DefaultTreeItem root) {
		this.root = root;
	}

	@Override
	public TreeItem getRoot() {
		return root;
	}

	@Override
	public boolean isRoot(TreeItem item) {
		return ((DefaultTreeItem) item).getId() == root.getId();
	}

}

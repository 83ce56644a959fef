package com.bradatro.andriodddit.widget;

/**
 * Holds one root node and decides whether an item is that root by comparing ids, not object
 * identity.
 */
public class DefaultTreeModel extends AbstractTreeModel{
	private DefaultTreeItem root;
	
	public DefaultTreeModel(DefaultTreeItem root){
		this.root = root;
	}

	@Override
	public TreeItem getRoot() {
		return this.root;
	}

	@Override
	public boolean isRoot(TreeItem item) {
		// Any TreeItem other than a DefaultTreeItem fails this cast; two nodes with null ids count
		// as equal.
		Long itemId = ((DefaultTreeItem) item).getId();
		Long rootId = this.root.getId();
		return itemId == null ? rootId == null : itemId.equals(rootId);
	}

}

/*
 * Keeps at most one check in the tree: each tap clears all checks, sets the tapped node and
 * notifies the dialog.
 */
package com.solvirel.tree;

import android.content.Context;

/**
 * The department tree for picking one employee: checking a node clears every other check.
 */
public class SingelTreeOrgAdapter extends TreeOrgAdapter {
	private SingelDialogTree.SingelCheckBoxClick checkBoxClick;

	public SingelTreeOrgAdapter(Context context, Node root, SingelDialogTree.SingelCheckBoxClick checkBoxClick) {
		super(context, root);
		this.checkBoxClick = checkBoxClick;
	}

	@Override
	void check(Node node, boolean checked) {
		// Clearing starts at the root's children and leaves the hidden root as it was. The tapped
		// node is set afterwards, so tapping a box that was already checked leaves nothing
		// checked.
		uncheck(getRoot());
		node.setChecked(checked);
		checkBoxClick.cClick();
	}

	private void uncheck(Node node) {
		for (Node child : node.getChildren()) {
			child.setChecked(false);
			uncheck(child);
		}
	}
}

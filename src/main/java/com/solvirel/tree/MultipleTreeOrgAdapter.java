/*
 * Adds cascading checks to the tree adapter: a tap sets the tapped node and its whole subtree,
 * then notifies the dialog.
 */
package com.solvirel.tree;

import android.content.Context;

/**
 * The department tree for picking several employees: checking a department checks everyone in it.
 */
public class MultipleTreeOrgAdapter extends TreeOrgAdapter {
	private MultipleDialogTree.CheckBoxClick checkBoxClick;

	public MultipleTreeOrgAdapter(Context context, Node root, MultipleDialogTree.CheckBoxClick checkBoxClick) {
		super(context, root);
		this.checkBoxClick = checkBoxClick;
	}

	@Override
	void check(Node node, boolean checked) {
		setChecked(node, checked);
		checkBoxClick.cClick();
	}

	/**
	 * Walks the subtree depth-first. Nodes above the tapped one keep their state, so unchecking
	 * one employee leaves the department checked.
	 */
	private void setChecked(Node node, boolean checked) {
		node.setChecked(checked);
		for (Node child : node.getChildren()) {
			setChecked(child, checked);
		}
	}
}

/*
 * Tree node used by the pick-tree adapters. text, value and parentId describe the node, while
 * parent, children, expanded and checked hold its place and state in the shown tree. The adapter
 * reads children to list rows and getLevel to indent them. add records only the child, so callers
 * link the other side themselves through setParent.
 */
package com.solvirel.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the pick trees: a department (parent) or an employee, with its id as value and its
 * department's id as parentId.
 */
public class Node implements Serializable {
	private String text;
	private String value;
	/**
	 * Only stored; this class does not link nodes by it.
	 */
	private String parentId;
	private boolean isParent;
	private boolean checked;
	/**
	 * True by default, so every node allows a box unless this is turned off. The adapter's own
	 * flag must also be on for the box to show.
	 */
	private boolean checkBox = true;
	/**
	 * -1 means no icon; the adapter draws only values above 0.
	 */
	private int icon = -1;
	/**
	 * Null for the top node; getLevel climbs these links.
	 */
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private boolean expanded;

	public Node() {
	}

	public Node(String text, String value, String parentId, boolean isParent) {
		this.text = text;
		this.value = value;
		this.parentId = parentId;
		this.isParent = isParent;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean isParent() {
		return isParent;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	boolean hasCheckBox() {
		return checkBox;
	}

	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
	}

	int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * A child already held is not added again, so building the tree twice gives the same rows.
	 */
	public void add(Node node) {
		// contains uses equals, which Node does not override, so only the same instance counts as
		// a duplicate. The check scans the list, so its cost grows with the number of children.
		if (!children.contains(node)) {
			children.add(node);
		}
	}

	List<Node> getChildren() {
		return children;
	}

	boolean isExpanded() {
		return expanded;
	}

	void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * The depth below the top node, which has level 0.
	 */
	int getLevel() {
		// Recursive: a node two links below the top returns 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}

/*
 * Base adapter for the pick trees. It flattens the nodes under a root into visible in depth-first
 * order and rebuilds that list whenever expansion changes. Subclasses decide in check what a
 * checkbox tap does; getView wires each row's box to check and redraws afterwards.
 */
package com.solvirel.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradatro.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The department tree below a hidden top node: the rows are the nodes whose ancestors are all
 * expanded, indented by level.
 */
abstract class TreeOrgAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Node root;
	/**
	 * Rows in display order, rebuilt by refresh. The positions passed to getItem and
	 * ExpandOrCollapse index this list.
	 */
	private List<Node> visible = new ArrayList<Node>();
	/**
	 * False until setCheckBox(true), so no boxes show by default, even on nodes that allow them.
	 */
	private boolean checkBox;
	/**
	 * -1 means none; getView treats any value of 0 or below as no drawable.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	TreeOrgAdapter(Context context, Node root) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.root = root;
		// The root is expanded so that its children form the first rows; the root itself is never
		// a row.
		root.setExpanded(true);
		refresh();
	}

	/**
	 * Called when the box of a node is tapped, with the box's new state.
	 */
	abstract void check(Node node, boolean checked);

	Node getRoot() {
		return root;
	}

	private void refresh() {
		visible.clear();
		addVisible(root);
		// The rows are rebuilt in full each time, so the cost grows with the number of shown
		// nodes.
		notifyDataSetChanged();
	}

	/**
	 * Depth-first: a child is added, then its shown descendants, so every subtree stays under its
	 * parent. A collapsed node hides everything below it, even nodes that are themselves expanded.
	 */
	private void addVisible(Node node) {
		if (node.isExpanded()) {
			for (Node child : node.getChildren()) {
				visible.add(child);
				addVisible(child);
			}
		}
	}

	private void collect(Node node, List<Node> nodes) {
		for (Node child : node.getChildren()) {
			// Departments are skipped even when checked, but the walk still goes down into them.
			if (child.isChecked() && !child.isParent()) {
				nodes.add(child);
			}
			collect(child, nodes);
		}
	}

	/**
	 * The checked employees of the whole tree, collapsed branches included.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> nodes = new ArrayList<Node>();
		collect(root, nodes);
		return nodes;
	}

	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
		notifyDataSetChanged();
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
		notifyDataSetChanged();
	}

	/**
	 * Expands every node above the given level; level 1 shows the top departments only.
	 */
	public void setExpandLevel(int level) {
		setExpandLevel(root, level);
		refresh();
	}

	private void setExpandLevel(Node node, int level) {
		for (Node child : node.getChildren()) {
			// Levels count from the root at 0. With level 2, the top departments (level 1) expand
			// and deeper ones collapse; the root's own state is left unchanged.
			child.setExpanded(child.getLevel() < level);
			setExpandLevel(child, level);
		}
	}

	public void ExpandOrCollapse(int position) {
		// A tap on an employee row changes nothing. A department toggles and the rows are rebuilt,
		// so the positions after it shift.
		Node node = visible.get(position);
		if (node.isParent()) {
			node.setExpanded(!node.isExpanded());
			refresh();
		}
	}

	@Override
	public int getCount() {
		return visible.size();
	}

	@Override
	public Node getItem(int position) {
		return visible.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no state from another
		// node carries over.
		View view = inflater.inflate(R.layout.listview_item_tree, null);
		TextView tvPadding = (TextView) view.findViewById(R.id.tvPadding);
		CheckBox chbSelect = (CheckBox) view.findViewById(R.id.chbSelect);
		TextView tvText = (TextView) view.findViewById(R.id.tvText);
		final Node node = visible.get(position);
		// The indent grows with the level; the expand or collapse icon stands at its end.
		int indent = (int) (20 * view.getResources().getDisplayMetrics().density) * (node.getLevel() - 1);
		// For example, at density 2 a level-3 node gets 40 times 2, which is 80 px; top
		// departments at level 1 get no indent.
		tvPadding.setPadding(indent, 0, 0, 0);
		// A department shows the expanded or collapsed icon, and an employee none; -1 and 0 both
		// end as no drawable.
		int exIcon = node.isParent() ? (node.isExpanded() ? expandedIcon : collapsedIcon) : -1;
		tvPadding.setCompoundDrawablesWithIntrinsicBounds(exIcon > 0 ? exIcon : 0, 0, 0, 0);
		tvText.setCompoundDrawablesWithIntrinsicBounds(node.getIcon() > 0 ? node.getIcon() : 0, 0, 0, 0);
		tvText.setText(node.getText());
		// A box appears only when the adapter has boxes on and the node allows one.
		chbSelect.setVisibility(checkBox && node.hasCheckBox() ? View.VISIBLE : View.GONE);
		chbSelect.setChecked(node.isChecked());
		chbSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself when onClick runs, so isChecked gives the new
				// state. The redraw that follows shows checks changed elsewhere in the tree.
				check(node, ((CheckBox) v).isChecked());
				notifyDataSetChanged();
			}
		});
		return view;
	}
}

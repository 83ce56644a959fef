/*
 * Builds a mutable tree node that keeps its id, a link to its parent, named attributes and an
 * ordered child list. addChild is the only way to link nodes, and it sets both directions of the
 * link.
 */
package com.bradatro.andriodddit.widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTreeItem implements TreeItem {
	private Long id;
	private DefaultTreeItem parent;
	private Map<String, Object> attributes = new HashMap<String, Object>();
	private List<TreeItem> children = new ArrayList<TreeItem>();
	
	public DefaultTreeItem(Long id){
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	@Override
	public TreeItem getParent() {
		return parent;
	}

	@Override
	public TreeItem[] getChildren() {
		// Returns a new array each call, so changing the array does not change the child list.
		return this.children.toArray(new TreeItem[this.children.size()]);
	}

	@Override
	public boolean isLeaf() {
		return this.children.size() == 0;
	}

	@Override
	public boolean allowSelect() {
		return true;
	}

	@Override
	public Object getAttribute(String name) {
		// The id field answers the name "id", so any attribute stored under that name is never
		// returned.
		if("id".equals(name)){
			return this.id;
		}
		return this.attributes.get(name);
	}
	
	public void addChild(DefaultTreeItem item){
		this.children.add(item);
		item.parent = this;
	}
	
	public void setAttribute(String name, Object value){
		// Putting the same name again replaces the earlier value.
		this.attributes.put(name, value);
	}
}

package com.bradatro.andriodddit.widget;

public abstract class AbstractTreeModel implements TreeModel {

	@Override
	public TreeItem findItem(String property, Object value) {
		return findItemInternal(getRoot(), property, value);
	}
	private TreeItem findItemInternal(TreeItem root, String property, Object value) {
		// Depth-first, parent before children; a node with a null attribute is not matched
		// and its children are still searched.
		Object pValue = root.getAttribute(property);
		if(pValue != null && pValue.equals(value)){
			return root;
		}else{
			for(TreeItem child : root.getChildren()){
				TreeItem find = findItemInternal(child, property, value);
				if(find!=null) return find;
			}
		}
		return null;
	}

	
}

package com.eltetec.widgets.crm.widget;

public abstract  class AbstractTreeModel implements TreeModel {

	@Override
	public TreeItem findItem(String name, Object value) {
		// Depth-first search from the root; the root itself is checked first.
		return findItemInternal(getRoot(),name,value);
	}
	
	private TreeItem findItemInternal(TreeItem item,String name,Object value){
		TreeItem result=item;
		// An item with a null attribute under this name is not matched; its children are still
		// searched.
		if(item.getAttribute(name)==null||!item.getAttribute(name).equals(value)){
			result=null;
			for(TreeItem child:item.getChildren()){
				// Returns the first match in pre-order, so an earlier sibling subtree wins over a
				// later one.
				result=findItemInternal(child,name,value);
				if(result!=null){
					break;
				}
			}
		}
		return result;
	}
}

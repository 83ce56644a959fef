package com.eltetec.widgets.crm.widget;

public abstract  class AbstractTreeModel implements TreeModel {

	@Override
	public TreeItem findItem(String name, Object value) {
		// Depth-first search from the root; the root itself is checked first.
		return findItemInternal(getRoot(),name,value);
	}
	
	private TreeItem findItemInternal(TreeItem item,String name,Object value){
		TreeItem result=item;
		// Every visited item must have a non-null attribute under this name, or this call throws.
		if(!item.getAttribute(name).equals(value)){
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

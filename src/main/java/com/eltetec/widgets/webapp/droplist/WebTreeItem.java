/*
 * A mutable tree node whose parent link, child list and attribute map are filled in while the tree
 * is built. The id is fixed at construction and answers the id attribute.
 */
package com.eltetec.widgets.webapp.droplist;

import com.eltetec.widgets.crm.widget.TreeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebTreeItem implements TreeItem {

    private WebTreeItem parent;
    private Map<String, Object> attributes = new HashMap<>();
    private List<TreeItem> children = new ArrayList<>();
    private boolean selectable = true;
    private String id;

    public WebTreeItem(String id){
       this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setChildren(List<WebTreeItem> children){
       for(WebTreeItem item : children){
           this.addChild(item);
       }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public TreeItem getParent() {
        return this.parent;
    }

    @Override
    public TreeItem[] getChildren() {
        // toArray returns a new array on each call, so changing it does not change the child list.
        return this.children.toArray(new TreeItem[]{});
    }

    @Override
    public boolean isLeaf() {
        // A node is a leaf exactly when it has no children, whatever its selectable flag says.
        return this.children.size() == 0;
    }

    @Override
    public boolean allowSelect() {
        return this.selectable;
    }

    @Override
    public Object getAttribute(String name) {
        // id is served from the field, so a value stored under id through setAttribute is never
        // returned.
        if("id".equals(name)){
            return this.id;
        }
        return this.attributes.get(name);
    }

    public void addChild(WebTreeItem item){

        children.add(item);
        // Sets the child's back link so getParent can climb; a node added twice keeps only its
        // last parent.
        item.parent = this;
    }
    public void setAttribute(String name, Object value) {
        this.attributes.put(name,value);
    }
}

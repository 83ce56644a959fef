/*
 * Shows one level of a tree in a list, namely the children of the current item. Clicking a row
 * that is not a leaf moves down into that item. A click on the view this adapter listens to moves
 * up to the parent, until the root is reached. The fields item, children and isRoot are shared
 * state that each move changes together, and then notifyDataSetChanged makes the list redraw the
 * new level.
 */
package com.bradatro.andriodddit.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class TreeModelAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Builds and fills each row view; the adapter itself never draws.
     */
    private DropDownTreeList dropDownList;
    private TreeModel treeModel;

    /**
     * The node whose children are listed now. children is its cached getChildren() result and must
     * be reloaded whenever item changes.
     */
    private TreeItem item;
    private TreeItem[] children;
    /**
     * Starts true because the constructor opens on treeModel.getRoot().
     */
    private boolean isRoot = true;

    public TreeModelAdapter(DropDownTreeList dropDownList, TreeModel treeModel) {
        this.dropDownList = dropDownList;
        this.treeModel = treeModel;
        item = treeModel.getRoot();
        children = item.getChildren();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and each position points at a different child after every level
        // change.
        return false;
    }

    @Override
    public int getCount() {
        return children.length;
    }

    @Override
    public Object getItem(int position) {
        return children[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row view is built on each call and then filled with the child at this position.
        View view = dropDownList.createItemView(position, parent);
        dropDownList.updateView(view, children[position], position);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        TreeItem item = children[position];
        // A click on a leaf changes nothing.
        if (!item.isLeaf()) {
            this.item = item;
            children = item.getChildren();
            isRoot = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // At the root there is no parent to climb to, so the click is ignored.
        if (!isRoot) {
            item = item.getParent();
            // After climbing, the model decides whether the new item is the root, which stops
            // further upward clicks.
            isRoot = treeModel.isRoot(item);
            children = item.getChildren();
            notifyDataSetChanged();
        }
    }
}

/*
 * Drives a drill-down list over a TreeModel and shows one level of children at a time. The adapter
 * keeps the current node and its children array as shared state. Tapping a row that has children
 * moves down into it, and clicking the parent button climbs one level until the model's root is
 * reached. Checking a row's radio button reports that node to the OnTreeItemClick callback and
 * dismisses the owning dialog. Each move calls notifyDataSetChanged so the list rebuilds from the
 * new children.
 */
package com.eltetec.widgets.webapp.droplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.crm.widget.TreeItem;
import com.eltetec.widgets.crm.widget.TreeModel;

public class DropTreeAdapter extends BaseAdapter implements  AdapterView.OnItemClickListener, View.OnClickListener{

    private Context context;
    private TreeItem[] children;
    private TreeItem item;
    private DropTreeDialog dropTreeDialog;
    /**
     * Starts at the model's root, so the first rows are the root's direct children; the root
     * itself is never a row.
     */
    public DropTreeAdapter(Context context, TreeModel treeModel, OnTreeItemClick onTreeItemClick, DropTreeDialog dropTreeDialog) {
        this.context = context;
        this.treeModel = treeModel;
        this.onTreeItemClick = onTreeItemClick;
        item = treeModel.getRoot();
        this.dropTreeDialog = dropTreeDialog;
        this.children = item.getChildren();
    }

    /**
     * True while item is the model's root; onClick checks it so the parent button does nothing at
     * the top level.
     */
    private boolean isRoot = true;
    private OnTreeItemClick onTreeItemClick;
    private TreeModel treeModel;

    @Override
    public boolean hasStableIds() {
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
        // A fresh row is inflated on every call and then filled by updateView.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.default_tree_list_item, parent, false);
        updateView(view, this.children[position], position);
        return view;
    }

    public void updateView(View itemView, final TreeItem item, int index){
        TextView textView = (TextView) itemView.findViewById(R.id.textView);
        RadioButton checkBox = (RadioButton) itemView.findViewById(R.id.radioButton);
        // The radio button is reset to unchecked on each bind, so no row appears chosen when the
        // list redraws.
        checkBox.setChecked(false);
        // A node that does not allow selection gets a disabled radio button, so it cannot be
        // reported.
        if(item.allowSelect()){
            checkBox.setEnabled(true);
        }else{
            checkBox.setEnabled(false);
        }
        // Row text comes from the value attribute; an item without one throws NullPointerException
        // on toString.
        textView.setText(item.getAttribute("value").toString());
        // The more arrow shows only on nodes with children, which marks the rows that can be
        // drilled into.
        if(item.isLeaf()){
            ((ImageView)itemView.findViewById(R.id.more)).setVisibility(View.GONE);
        }else{
            ((ImageView)itemView.findViewById(R.id.more)).setVisibility(View.VISIBLE);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked reports the item; unchecking does nothing.
                if(isChecked){
                    DropTreeAdapter.this.notifyDataSetChanged();
                    onTreeItemClick.onItemSelect(item);
                    closeDialog();
                }
            }
        });
    }

    private void closeDialog(){
        if(dropTreeDialog != null && dropTreeDialog.isShowing()){
            dropTreeDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Leaf rows are ignored here and can only be chosen through their radio button.
        TreeItem treeItem = children[position];
        if(!treeItem.isLeaf()){
            this.item = treeItem;
            children = treeItem.getChildren();
            isRoot = false;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Climbing stops at the root because isRoot is recomputed for the parent, so another click
        // at the top does nothing.
        if(!isRoot){
            this.item = this.item.getParent();
            isRoot = treeModel.isRoot(item);
            this.children = this.item.getChildren();
            this.notifyDataSetChanged();
        }
    }
}

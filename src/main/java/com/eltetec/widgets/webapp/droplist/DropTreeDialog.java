/*
 * Hosts a DropTreeAdapter in a transparent dialog that closes when touched outside. onCreate
 * builds the adapter over the tree model and wires it in three places. It is the list's adapter,
 * the list's item-click listener for drilling down, and the click listener of the image used to go
 * up a level.
 */
package com.eltetec.widgets.webapp.droplist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.crm.widget.TreeModel;

public class DropTreeDialog extends Dialog{
    private String title;
    private Context context;
    private ListView listView;
    private OnTreeItemClick onTreeItemClick;
    private TreeModel treeModel;

    public DropTreeDialog(Context context,  String title,TreeModel treeModel, OnTreeItemClick onTreeItemClick) {
        super(context, R.style.Transparent);
        this.context = context;
        this.onTreeItemClick = onTreeItemClick;
        this.treeModel = treeModel;
        this.title = title;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.downdown_tree_list, null);
        setContentView(mainLayout);
        listView = (ListView) findViewById(R.id.listView);
        // Passing this lets the adapter dismiss the dialog once an item is selected.
        DropTreeAdapter adapter = new DropTreeAdapter(context, treeModel,onTreeItemClick, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        ImageView toParent = (ImageView) findViewById(R.id.imageView);
        toParent.setOnClickListener(adapter);
        TextView titleView = (TextView) findViewById(R.id.textView);
        titleView.setText(title);
    }

    /**
     * A new listener replaces the adapter's drill-down handling. Like listView itself, this works
     * only after onCreate has run.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }
}

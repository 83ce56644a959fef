/*
 * Shows a dialog without a title bar that holds a ListView fed by a DropAdapter over the given
 * DropListModle. Taps go straight to the caller's item-click listener, which receives the position
 * to look up in the model. The list is built in onCreate, so it exists only once the dialog has
 * been shown.
 */
package com.bradatro.oa.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;

/**
 * 自定义的下拉列表Dialog类
 */
public class DropDialog extends Dialog {
    private Context context;
    private DropListModle dropListModle;
    private AdapterView.OnItemClickListener onItemClickListener;

    public DropDialog(Context context, DropListModle dropListModle, AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        this.context = context;
        this.dropListModle = dropListModle;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.downdown_list, null);
        setContentView(view);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        DropAdapter adapter = new DropAdapter(context, dropListModle);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The title view comes from the layout set in onCreate, so this is meant to run after the
     * dialog is shown. A null or empty title leaves the current text unchanged.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) findViewById(R.id.dialog_title);
            textView.setText(title);
        }
    }
}

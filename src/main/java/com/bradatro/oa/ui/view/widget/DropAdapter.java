/*
 * Backs a drop-down list with the EnumDef array held by a DropListModle. The count, the items and
 * the row views all read that array, and each row shows an entry's name in the default_list_item
 * layout. The array is fetched again on every call, so it must not be null while the list is
 * shown.
 */
package com.bradatro.oa.ui.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.ui.model.impl.EnumDef;

/**
 * 自定义的下拉列表Adapter类
 */
public class DropAdapter extends BaseAdapter {

    private Context context;
    private DropListModle dropListModle;

    public DropAdapter(Context context, DropListModle dropListModle) {
        this.context = context;
        this.dropListModle = dropListModle;
    }

    @Override
    public int getCount() {
        return dropListModle.getDropList().length;
    }

    @Override
    public EnumDef getItem(int position) {
        return dropListModle.getDropList()[position];
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change meaning if the array is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.default_list_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(dropListModle.getDropList()[position].getName());
        return view;
    }
}

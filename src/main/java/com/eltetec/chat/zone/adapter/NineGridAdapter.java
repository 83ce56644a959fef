/*
 * Abstract grid adapter that holds an activity and an untyped list for subclasses, which supply
 * count, items, ids, views by position and a URL per position.
 */
package com.eltetec.chat.zone.adapter;

import android.app.Activity;
import android.view.View;

import java.util.List;

public abstract class NineGridAdapter {
    protected List list;
    protected Activity activity;

    public NineGridAdapter(Activity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract long getItemId(int position);

    /**
     * Unlike BaseAdapter's getView, no parent view is passed.
     */
    public abstract View getView(int position, View convertView);

    public abstract String getUrl(int position);
}

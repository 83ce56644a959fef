/*
 * Displays a string array as a plain list inside a dialog with no title bar, passing item clicks
 * to a listener the caller supplies. The array is kept from the constructor and handed to the
 * inner adapter when the dialog builds its content in onCreate.
 */
package com.bradatro.oa.calendaractivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;

public class ListViewDialog extends Dialog {
    private ListView listView;
    private Context context;

    private String[] date;
    private MyCalAdapter adapter;

    public ListViewDialog(Context context, String[] date) {
        super(context);
        this.context = context;
        this.date = date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout mainLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.downdown_list, null);
        setContentView(mainLayout);

        listView = (ListView) findViewById(R.id.listView);

        adapter = new MyCalAdapter(context, date);
        listView.setAdapter(adapter);

    }

    /**
     * listView is assigned only in onCreate, so this must be called after the dialog has been
     * created, for example after show(); before that the field is still null.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener lis) {
        listView.setOnItemClickListener(lis);
    }

    private class MyCalAdapter extends BaseAdapter {
        private String[] date;
        private LayoutInflater layoutInflater;

        public MyCalAdapter(Context context, String[] date) {
            this.date = date;
            getLayoutInflater();
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return date.length;
        }

        @Override
        public String getItem(int position) {
            return date[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call without using convertView, then shows the string at
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = layoutInflater
                    .inflate(R.layout.default_list_item, null);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.textView);
            textView.setText(date[position]);

            return convertView;
        }
    }
}

/*
 * Shows a single-choice list of DropItem values in a dialog with a title. The caller builds it
 * with the items, a title and an OnClickItem, then calls showD rather than show. showD sets the
 * window options, shows the dialog and widens it to 80% of the screen. onCreate fills in the title
 * and attaches DropDownAdapter when there is data. A tap passes the chosen DropItem to
 * OnClickItem; the dialog stays open after a pick, and dismissing it is left to the caller.
 */
package com.bradatro.oa.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.model.DropItem;

import java.util.ArrayList;

public class DialogDropList extends Dialog implements AdapterView.OnItemClickListener {


    /**
     * A view holder that caches the row's TextView, so recycled rows skip findViewById.
     */
    static class RecentViewHold {
        TextView value;

    }

    private ArrayList<DropItem> mData;
    private Activity activity;
    private DropDownAdapter dropDownAdapter;
    private ListView mListView;
    private String title;
    private OnClickItem clickItem;


    public DialogDropList(Activity activity, ArrayList<DropItem> mData, String title, OnClickItem clickItem) {
        super(activity);
        this.activity = activity;
        this.mData = mData;
        this.clickItem = clickItem;
        this.title = title;
    }

    public void showD() {
        setCanceledOnTouchOutside(true);
        // This must come before show(). show() triggers onCreate and setContentView, and Android
        // rejects window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        show();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is set after show(), once the window exists. On a display 1080 px wide this
        // gives 864 px; the height keeps its default.
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        getWindow().setAttributes(lp);

        // The back key dismisses the dialog and is consumed; every other key falls through to
        // default handling.
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.downdown_list);

        mListView = (ListView) this.findViewById(R.id.listView);
        // A null or empty title falls back to "请选择".
        if (!TextUtils.isEmpty(title)) {
            TextView topBtnTitle = (TextView) findViewById(R.id.dialog_title);
            topBtnTitle.setText(title);
        } else {
            TextView topBtnTitle = (TextView) findViewById(R.id.dialog_title);
            topBtnTitle.setText("请选择");
        }

        // With null data no adapter is set, so the list stays empty and item clicks are never
        // wired.
        if (mData != null) {
            dropDownAdapter = new DropDownAdapter(activity, mData);
            mListView.setAdapter(dropDownAdapter);

            mListView.setOnItemClickListener(this);
        }

    }

    public class DropDownAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<DropItem> mData;


        public DropDownAdapter(Activity activity, ArrayList<DropItem> mData) {
            this.mInflater = LayoutInflater.from(activity);
            this.mData = mData;
        }

        public int getCount() {
            return mData.size();
        }

        public DropItem getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RecentViewHold hold;

            DropItem item = mData.get(position);

            // Inflates a row only when there is no recycled view. Otherwise it reuses the holder
            // stored in the view's tag.
            if (convertView == null) {
                hold = new RecentViewHold();

                convertView = mInflater.inflate(R.layout.default_list_item, null);

                hold.value = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(hold);

            } else {
                hold = (RecentViewHold) convertView.getTag();
            }
            try {
                hold.value.setText(item.value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    public interface OnClickItem {
        void getItem(DropItem item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions map straight onto mData because the list has no header rows.
        clickItem.getItem(mData.get(position));
    }
}

/*
 * Lists sign-in records in a dialog, with each row showing its time, and forwards row taps to the
 * listener given to the constructor. setAdapter fills the list and sets the heading. showD shows
 * the dialog at 82% of the screen width, with the back key closing it.
 */
package com.eltetec.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.ImSign;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;

import java.util.ArrayList;

/**
 * 签到记录列表对话框
 */
public class SignDialog extends Dialog {
    private Activity activity;
    private AdapterView.OnItemClickListener onItemClickListener;

    public SignDialog(Activity context, int theme, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, theme);
        this.activity = context;
        this.onItemClickListener = onItemClickListener;
        setContentView(R.layout.sublocation_dialog_view);


    }

    public void showD() {
        setCancelable(true);
        show();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is applied after show(). For a display 1080 pixels wide, 1080 * 0.82 = 885.6,
        // and the cast truncates this to 885.
        lp.width = (int) (display.getWidth() * 0.82); // 设置宽度
        getWindow().setAttributes(lp);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog and the key is consumed; other keys fall through to the
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * ListView Adapter
     */
    class Adapter extends BaseAdapter {
        private ArrayList<ImSign> mData;

        private LayoutInflater inflater;

        public Adapter(Context activity, ArrayList<ImSign> mData) {
            this.mData = mData;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ImSign getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {
            ViewHold hold;
            // Reuses the recycled row and its ViewHold when one is given, so findViewById runs
            // only when a row is first inflated.
            if (view == null) {
                hold = new ViewHold();
                view = inflater.inflate(R.layout.stop_segment_adapter_item, null);
                hold.title = (TextView) view.findViewById(R.id.title);
                view.setTag(hold);
            } else {
                hold = (ViewHold) view.getTag();
            }
            try {
                ImSign item = mData.get(position);
                // A null record leaves the row's old text in place. Any error while formatting is
                // printed, and the row is still returned.
                if (item != null) {
                    hold.title.setText("签到时间:"+ DateUtil.dateToString(item.getTime()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

    static class ViewHold {
        TextView title;
    }

    /**
     * Attaches a new adapter over mData together with the constructor's item listener, then sets
     * the heading to 签到. The listView lookup relies on the content view set in the constructor.
     */
    public void setAdapter(ArrayList<ImSign> mData) throws Exception {
        ListView destination_listview = (ListView) findViewById(R.id.listView);

        Adapter adapter = new Adapter(activity, mData);
        destination_listview.setAdapter(adapter);
        destination_listview.setOnItemClickListener(onItemClickListener);
        setTitle("签到");
    }

    public void setTitle(String title) {
        TextView t = (TextView) findViewById(R.id.dialog_title);
        t.setText(title);
    }

}

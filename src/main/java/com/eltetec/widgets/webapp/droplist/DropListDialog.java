/*
 * Shows a list of DropItem values in a borderless, transparent dialog that closes when touched
 * outside. onCreate inflates the layout, fills in the optional title and binds the items through
 * an inner adapter that disables items which are not selectable.
 */
package com.eltetec.widgets.webapp.droplist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.viewadapter.baseadapter.AbstractAdapter;
import com.eltetec.widgets.viewadapter.baseadapter.BaseViewHolder;

import java.util.List;

public class DropListDialog extends Dialog{
    private String title;
    private Context context;
    private ListView listView;
    private List<DropItem> dropItems;

    /**
     * The constructor only stores its arguments; no views exist until onCreate runs when the
     * dialog is first shown.
     */
    public DropListDialog(Context context,  String title, List<DropItem> dropItems) {
        super(context, R.style.Transparent);
        this.context = context;
        this.title = title;
        this.dropItems = dropItems;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.downdown_list, null);
        setContentView(mainLayout);
        listView = (ListView) findViewById(R.id.listView);
        // With a null or empty title, the layout's own title text is kept.
        if(!TextUtils.isEmpty(title)){
            ((TextView)findViewById(R.id.dialog_title)).setText(title);
        }
        listView.setAdapter(new DropListDialogAdapter(this.context,dropItems));
    }


    /**
     * listView is only assigned in onCreate, so calling this before the dialog has been created
     * hits a null list view.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }


    public class DropListDialogAdapter extends AbstractAdapter<DropItem> {

        public DropListDialogAdapter(Context context, List<DropItem> mDatas) {
            super(context, mDatas, R.layout.default_list_item);
        }

        @Override
        public void convert(BaseViewHolder holder, DropItem item, int position) {
            holder.setText(R.id.textView, item.getValue());
            View view = holder.getView(R.id.textView);
            // The text view of any item marked not selectable is disabled.
            view.setEnabled(item.isSelectable());

        }

    }

}

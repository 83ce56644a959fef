/*
 * Renders each TraceDateItem as a date header followed by one row for each of its TraceItems,
 * added to the header's container. Each row keeps its date position and its item index as view
 * tags. One shared click listener reads those tags back: it opens SingleGeoTraceActivity when the
 * item has one location, and a TraceDropDialog when it has several. The data list is the same
 * instance that the activity's handler fills, so positions here index the loaded pages.
 */
package com.eltetec.services.geotrace;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.bradatro.oa.model.MySubLocation;
import com.eltetec.services.location.SingleGeoTraceActivity;
import com.eltetec.services.location.TraceDateItem;
import com.eltetec.services.location.TraceItem;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.TraceDropDialog;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class MySubHistoryLocAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {


    private Activity activity;
    /**
     * The same list instance the activity's handler fills; the adapter only reads it.
     */
    private ArrayList<TraceDateItem> data;

    public MySubHistoryLocAdapter(Activity c, ArrayList<TraceDateItem> data, ListView mClientListView, DbSynchronizeHandler handler, CmdUrl url, JSONObject json) {
        super(c, mClientListView, handler, url, json);
        this.activity = c;
        this.data = data;
    }

    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        // Inflates a new view on every call; convertView is not reused.
        return activity.getLayoutInflater().inflate(R.layout.trace_adapter_items, parent, false);
    }

    /**
     * One listener serves all rows; it finds the clicked item from the two tags set in
     * addItemView.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.trace_adapter_position);
            Integer itemPosition = (Integer) v.getTag(R.id.trace_adapter_item_position);
            // Both tags must be present and still within range of the current data. If they are
            // not, the click is ignored.
            if(position != null && itemPosition != null && data.size() > position && data.get(position).getTraceItems().size() > itemPosition){
                TraceItem traceItem = data.get(position).getTraceItems().get(itemPosition);
                if(traceItem.getLocations().size() == 0){
                    return;
                }else if(traceItem.getLocations().size() == 1){
                    MySubLocation item = traceItem.getLocations().get(0);
                    Intent intent = new Intent(activity, SingleGeoTraceActivity.class);
                    intent.putExtra("SessionId", item.getSessionId());
                    intent.putExtra("name", item.getSubordinateName());
                    intent.putExtra("imNumber",item.getImNumber());
                    activity.startActivity(intent);
                }else{
                    // The dialog title is the user name, two spaces, and the group's date
                    // formatted with the pattern M月d日.
                    StringBuilder title = new StringBuilder();
                    title.append(traceItem.getUserName()).append("  ");
                    title.append(DateUtil.getTimeAndWeek(data.get(position).getDate().getTime(), "M月d日"));
                    TraceDropDialog dialog = new TraceDropDialog(activity, title.toString() , traceItem);
                    dialog.showN();
                }
            }
        }
    };

    private void addItemView(LinearLayout itemsView,TraceItem traceItem,int position,int itemPosition,boolean lastItem){
        // 日期后面的内容
        View view  = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.trace_adapter_item, null);
        application.getIconService().getIconLoader()
                .requestIcon(traceItem.getImNumber(),
                        (ImageView) view.findViewById(R.id.icon));
        TextView userName = (TextView) view.findViewById(R.id.title);
        userName.setText(traceItem.getUserName());

        // The last row hides its bottom line, so no separator follows the final entry.
        if(lastItem)
            view.findViewById(R.id.foot_line).setVisibility(View.GONE);
        TextView remark = (TextView) view.findViewById(R.id.remark);

        StringBuffer time = new StringBuffer();

        if(traceItem.getLocations().size() == 0){
            // Returns before the tags are set and before addView, so a trace item with no
            // locations gets no row.
            return;
        }else if(traceItem.getLocations().size() == 1){
            final MySubLocation item = traceItem.getLocations().get(0);
            if (item.getStartTime() != null && item.getEndTime() != null) {
                // Only the day-of-month digits are compared. When they match, times alone are
                // shown, for example 9:05 to 17:30 gives 9点5分—17点30分.
                if(DateUtil.dateToString(item.getStartTime(), "dd").
                        equals(DateUtil.dateToString(item.getEndTime(), "dd"))){
                    time.append(DateUtil.dateToString(item.getStartTime(), "H点m分") + "—"
                            + DateUtil.dateToString(item.getEndTime(), "H点m分"));
                }else{
                    // When the days differ, month and day are added to both ends.
                    time.append(DateUtil.dateToString(item.getStartTime(), "M月d H点m分"));
                    time.append("—").append(DateUtil.dateToString(item.getEndTime(), "M月d H点m分"));
                }
                if (!TextUtils.isEmpty(item.getDuration())) {
                    time.append(" (").append(item.getDuration())
                            .append(")");
                }
            }
        }else{
            // Several locations show a count instead of a time span; three locations give 共 3 条记录.
            time.append("共 " + traceItem.getLocations().size() + " 条记录");
        }
        remark.setText(time.toString());

        // These tags are what onClickListener reads to find the data item.
        view.setTag(R.id.trace_adapter_position,position);
        view.setTag(R.id.trace_adapter_item_position,itemPosition);
        view.setOnClickListener(onClickListener);
        itemsView.addView(view);
    }

    @Override
    protected void updateItemView(int position, JSONObject itemData, View itemView) {
        // A position outside the loaded data leaves the view as inflated.
        if (null == data || data.size() <= position || data.size() == 0) {
            return;
        }
        TraceDateItem traceDateItem = data.get(position);

        TextView dataText = (TextView) itemView.findViewById(R.id.date);
        dataText.setText(DateUtil.getTimeAndWeek(traceDateItem.getDate().getTime(), "M月d日"));

        LinearLayout itemsView = (LinearLayout) itemView.findViewById(R.id.lin);
        for(int i = 0 ; i < traceDateItem.getTraceItems().size(); i++){
            // The last flag is true only for the final index; with three trace items it is true at
            // i = 2.
            addItemView(itemsView, traceDateItem.getTraceItems().get(i), position, i, (i+1 == traceDateItem.getTraceItems().size()));
        }
    }

    /**
     * Left empty because clicks are handled by each row's own listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}

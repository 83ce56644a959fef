/*
 * List adapter for follow-up history rows grouped by contact day. It passes the loading parameters
 * on to LazyLoadImAdapter, but fills each row from the FollowUp at the same position in mData
 * rather than from the row's JSON. A row shows the date header only where its day differs from the
 * previous row, and hides its foot line where the next row falls on another day, comparing
 * formatted day strings. Tapping a row with an id opens FollowUpShowActivity with that FollowUp
 * under the "followUp" extra.
 */
package com.eltetec.functions.crm.crmfollowup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

class FollowUpAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener {
    /**
     * The caller's list, held by reference, so changes the caller makes are seen on the next bind;
     * list positions index straight into it.
     */
    private ArrayList<FollowUp> mData;

    public FollowUpAdapter(Activity activity, ArrayList<FollowUp> mData, ListView mClientListView,
                           DbSynchronizeHandler handler, CmdUrl command, JSONObject params) {
        super(activity, mClientListView, handler, command, params);
        this.activity = activity;
        this.mData = mData;
    }

    @Override
    protected View createItemView(View convertView, final int position, ViewGroup parent) {

        // Inflation and view lookup run only for a new row; recycled views already carry their
        // ViewHolder tag, and all content is set in updateItemView.
        if (convertView == null) {
            ViewHolder viewHold = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_his_followup_adapter_item, parent, false);
            viewHold.lineTime = (LinearLayout) convertView.findViewById(R.id.lintime);
            viewHold.time = (TextView) convertView.findViewById(R.id.time);
            viewHold.taskTitleTxt = (TextView) convertView.findViewById(R.id.title);
            viewHold.coutent = (TextView) convertView.findViewById(R.id.coutent);
            viewHold.footLine=convertView.findViewById(R.id.foot_line);
            convertView.setTag(viewHold);
        }
        return convertView;
    }

    @Override
    protected void updateItemView(int position, JSONObject itemData, View convertView) {
        // A position outside mData only gets a white background; the itemData argument is never
        // read.
        if (mData == null || mData.size() <= position || mData.size() == 0) {
            convertView.getRootView().setBackgroundResource(R.color.white);
        } else {
            ViewHolder hold = (ViewHolder) convertView.getTag();

            try {
                FollowUp item = mData.get(position);
                String currentTime = DateUtil.dateToString(item.getContactDate(), "yyyy年MM月dd日");
                // The header shows on the first row and wherever the day differs from the previous
                // row; for days 1 Mar, 1 Mar, 2 Mar, rows 0 and 2 show it and row 1 hides it.
                if (position == 0) {
                    hold.lineTime.setVisibility(View.VISIBLE);
                } else {
                    String lastTime = DateUtil.dateToString(mData.get(position - 1).getContactDate(), "yyyy年MM月dd日");
                    if (currentTime.equals(lastTime)) {
                        hold.lineTime.setVisibility(View.GONE);
                    } else {
                        hold.lineTime.setVisibility(View.VISIBLE);
                    }
                }
                // A null contact date leaves the time text empty so the rest of the row is still set.
                hold.time.setText(item.getContactDate() == null ? "" : DateUtil.getTimeAndWeek(item.getContactDate().getTime(), "M月dd日") + " 跟进记录");

                // Title is the contact name followed by the customer name in brackets, either part
                // left out when empty.
                StringBuffer buffer = new StringBuffer();
                if (!TextUtils.isEmpty(item.getContactName())) {
                    buffer.append(item.getContactName());
                }

                if (!TextUtils.isEmpty(item.getCustomerName())) {
                    buffer.append("(").append(item.getCustomerName()).append(")");
                }
                hold.taskTitleTxt.setText(buffer.toString());

                if (!TextUtils.isEmpty(item.getContent())) {
                    hold.coutent.setText(item.getContent());
                } else {
                    hold.coutent.setText("无内容");
                }
                // The foot line starts visible and is hidden only for a row after the first whose
                // next row is on another day; with the days above, row 1 hides it, and row 2 keeps
                // it because it is last.
                hold.footLine.setVisibility(View.VISIBLE);
                if (position > 0) {
                    if ((mData.size() - position) > 1) {
                        String nextTime = DateUtil.dateToString(mData.get(position + 1).getContactDate(), "yyyy年MM月dd日");
                        if (!currentTime.equals(nextTime)) {
                            hold.footLine.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Caches the row's views in its tag so rebinding skips findViewById.
     */
    static class ViewHolder {
        LinearLayout lineTime;
        View footLine;
        TextView time;
        TextView taskTitleTxt;
        TextView coutent;

    }

    /**
     * Only items with an id open the detail screen; an index outside mData throws, which is caught
     * and printed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            FollowUp item = mData.get(position);
            if (item != null && item.getId() != null) {
                Intent intent = new Intent(activity, FollowUpShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("followUp", mData.get(position));
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

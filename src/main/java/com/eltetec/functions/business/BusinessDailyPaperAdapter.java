/*
 * Adapter for the daily report list. Each row shows a date header, the creator, the new and
 * follow-up counts when they are nonzero, and one numbered sub-row per report item. Rows link to
 * the trip screen when the report has trace points, to the creator's contact details through the
 * icon, and to each item's detail screen. The header is hidden when the previous report has the
 * same formatted day, so mData is expected to be ordered by date for reports to group under one
 * header.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.DateUtil;
import com.eltetec.widgets.activitys.ContactDetailsActivity;

import java.util.ArrayList;

/**
 * 商务日报明细列表
 */
class BusinessDailyPaperAdapter extends BaseAdapter {
    /**
     * Reports in display order; getView reads both position and position-1.
     */
    private ArrayList<BusinessDailyPaper> mData;

    private Activity activity;
    private LayoutInflater inflater;
    private EltetecApplication application;

    public BusinessDailyPaperAdapter(Activity activity, ArrayList<BusinessDailyPaper>
        mData) {
        this.mData = mData;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The application cast gives access to its icon service for loading avatars.
        application = (EltetecApplication) activity.getApplication();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BusinessDailyPaper getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call, so the item container starts empty before addView
        // appends sub-rows.
        View view = inflater.inflate(R.layout.activity_depart_business_dailypaper_adapter_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView time = (TextView) view.findViewById(R.id.date);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView coutent = (TextView) view.findViewById(R.id.coutent);
        TextView locatin = (TextView) view.findViewById(R.id.location);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin);
        try {
            final BusinessDailyPaper item = mData.get(position);
            String currentTime = DateUtil.getTimeAndWeek(item.getCreateTime().getTime(), "M月dd日");
            // The header shows on the first row and wherever the date text differs from the row
            // above; for example, dates A, A, B show headers on rows 0 and 2 only.
            if (position == 0) {
                time.setVisibility(View.VISIBLE);
            } else {
                String lastTime = DateUtil.getTimeAndWeek(mData.get(position - 1).getCreateTime().getTime(), "M月dd日");
                if (currentTime.equals(lastTime)) {
                    time.setVisibility(View.GONE);
                } else {
                    time.setVisibility(View.VISIBLE);
                }
            }
            // The header text is the date, two spaces, then createCount followed by "人".
            time.setText(currentTime + "  " + item.getCreateCount() + "人");
            name.setText(item.getCreateUserName());
            StringBuffer buffer = new StringBuffer();
            // Each count is added only when it is nonzero; when both are zero the content line is
            // empty.
            if (item.getCustomerCount() != 0) {
                buffer.append("新增: ").append(item.getCustomerCount());
            }
            if (item.getFollowupCount() != 0) {
                buffer.append("  跟进: ").append(item.getFollowupCount());
            }
            coutent.setText(buffer.toString());
            for (int i = 0; i < item.getItemList().size(); i++) {
                // Sub-rows are numbered from 1 in list order.
                addView(String.valueOf(i + 1), item.getItemList().get(i), linearLayout);
            }
            // The location link shows only when the report has trace points, and it passes the
            // whole report to BusinessDailyLocationActivity.
            if (item.getTraceCount() > 0) {
                locatin.setVisibility(View.VISIBLE);
                locatin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("businessDailyPaper", item);
                        Intent intent = new Intent(activity, BusinessDailyLocationActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
            } else {
                locatin.setVisibility(View.GONE);
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ContactDetailsActivity.class);
                    intent.putExtra("imNumber", item.getUserGlobalId());
                    activity.startActivity(intent);
                }
            });
            // The avatar is requested by the creator's global id, the same id that the icon click
            // passes as "imNumber".
            application.getIconService().getIconLoader().requestIcon(item.getUserGlobalId(), icon);
        } catch (Exception e) {
            // Any failure while filling the row is printed, and the partly filled view is still
            // returned.
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Builds one numbered sub-row for a report item and appends it to the given container; tapping
     * it opens the item's detail screen.
     */
    public void addView(String key, final BusinessDailyPaperItem businessDailyPaperItem, LinearLayout linearLayout) {
        // Inflated without a parent, then attached to the container at the end.
        LinearLayout lin = (LinearLayout) activity.getLayoutInflater()
            .inflate(R.layout.business_dailypaper_itemview, null);
        TextView index = (TextView) lin.findViewById(R.id.index);
        TextView title = (TextView) lin.findViewById(R.id.title);
        TextView coutent = (TextView) lin.findViewById(R.id.coutent);
        index.setText(key + " .");
        StringBuffer buffer = new StringBuffer();
        // Type C gets a "新增 - " prefix and one index colour, and type F gets "跟进 - " and another;
        // any other type gets no prefix and the layout's colour.
        if (businessDailyPaperItem.getType() == BusinessDailyPaperType.C) {
            buffer.append("新增 - ");
            index.setTextColor(Color.parseColor(activity.getResources().getString(R.color.syrenia_static_color_normal)));
        } else if (businessDailyPaperItem.getType() == BusinessDailyPaperType.F) {
            index.setTextColor(Color.parseColor(activity.getResources().getString(R.color.recent_chat_item_msg)));
            buffer.append("跟进 - ");
        }
        // The title is the customer name, a space, then the contact name.
        buffer.append(businessDailyPaperItem.getCustomerName()).append(" ")
            .append(businessDailyPaperItem.getContactName());
        title.setText(buffer.toString());
        coutent.setText(businessDailyPaperItem.getCoutent());
        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("businessDailyPaperItem", businessDailyPaperItem);
                Intent intent = new Intent(activity, BusinessDailyPaperDetialShowActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        linearLayout.addView(lin);
    }
}

/*
 * Binds a list of daily business reports to list rows. Each getView call inflates a new row and
 * shows a day header only when the record's formatted day differs from the previous record's. The
 * row also shows a count summary and one numbered child line per sub-item, built by addView.
 * Clicks start other activities and pass either the whole record or one sub-item as a Serializable
 * extra. The list reference from the constructor is used directly by getCount, getItem and
 * getView.
 */
package com.bradatro.oa.departmentwork;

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

import com.bradatro.oa.R;
import com.bradatro.oa.enums.BusinessDailyPaperType;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.model.BusinessDailyPaper;
import com.bradatro.oa.model.BusinessDailyPaperItem;

import java.util.ArrayList;

class BusinessDailyPaperAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Held by reference, not copied, so the adapter sees any change the caller makes to this list.
     */
    private ArrayList<BusinessDailyPaper> mData;

    public BusinessDailyPaperAdapter(Activity activity, ArrayList<BusinessDailyPaper> mData) {
        this.mData = mData;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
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
        // The id is just the position, so it changes when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so the child container R.id.lin always starts empty and
        // addView's children cannot pile up across recycled rows.
        View view = inflater.inflate(R.layout.activity_depart_business_dailypaper_adapter_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView time = (TextView) view.findViewById(R.id.date);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView coutent = (TextView) view.findViewById(R.id.coutent);
        TextView locatin = (TextView) view.findViewById(R.id.location);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lin);
        // Any exception, such as a null create time or item list, is printed and the partly filled
        // row is still returned.
        try {
            final BusinessDailyPaper item = mData.get(position);
            String currentTime = DateUtil.getTimeAndWeek(item.getCreateTime().getTime(), "M月dd日");
            // The header is hidden when the formatted strings match. For records from 3 Mar, 3 Mar
            // and 4 Mar, the headers show at positions 0 and 2 and hide at 1. This grouping only
            // works if records of the same day are adjacent in the list.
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
            time.setText(currentTime + "  " + item.getCreateCount() + "人");
            name.setText(item.getCreateUserName());
            StringBuffer buffer = new StringBuffer();

            // Each part is added only when non-zero. Counts 2 and 0 give "新增: 2". Counts 0 and 5
            // give "  跟进: 5" with its leading spaces. Both zero leave the text empty.
            if (item.getCustomerCount() != 0)
                buffer.append("新增: ").append(item.getCustomerCount());
            if (item.getFollowupCount() != 0)
                buffer.append("  跟进: ").append(item.getFollowupCount());
            coutent.setText(buffer.toString());

            // Child lines are numbered from 1, in the order of the item list.
            for (int i = 0; i < item.getItemList().size(); i++) {
                addView(String.valueOf(i + 1), item.getItemList().get(i), linearLayout);
            }

            // The location link is shown and made clickable only when the trace count is positive.
            if (item.getTraceCount() > 0) {
                locatin.setVisibility(View.VISIBLE);
                locatin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The captured record is passed whole under "businessDailyPaper" for the
                        // location screen to read.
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
            IconLoader.getInstace(activity).RequestIcon(activity, item.getUserGlobalId(), icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Builds one child line for a sub-item and appends it to the given container. Type C gets the
     * "新增" prefix and one index colour, and type F gets "跟进" and another. Any other type keeps the
     * layout's colour and has no prefix. The title is the customer name, a space, then the contact
     * name.
     */
    public void addView(String key, final BusinessDailyPaperItem businessDailyPaperItem, LinearLayout linearLayout) {
        // Inflating with a null parent means layout_ attributes on the item layout's root are
        // ignored when the line is added.
        LinearLayout lin = (LinearLayout) activity.getLayoutInflater().
                inflate(R.layout.business_dailypaper_itemview, null);
        TextView index = (TextView) lin.findViewById(R.id.index);
        TextView title = (TextView) lin.findViewById(R.id.title);
        TextView coutent = (TextView) lin.findViewById(R.id.coutent);
        index.setText(key + " .");

        StringBuffer buffer = new StringBuffer();

        if (businessDailyPaperItem.getType() == BusinessDailyPaperType.C) {
            buffer.append("新增 - ");
            // The colour resource is read as a string and parsed, so it must resolve to a form
            // Color.parseColor accepts, such as "#RRGGBB".
            index.setTextColor(Color.parseColor(activity.getResources().getString(R.color.syrenia_static_color_normal)));
        } else if (businessDailyPaperItem.getType() == BusinessDailyPaperType.F) {
            index.setTextColor(Color.parseColor(activity.getResources().getString(R.color.recent_chat_item_msg)));
            buffer.append("跟进 - ");
        }

        buffer.append(businessDailyPaperItem.getCustomerName()).append(" ")
                .append(businessDailyPaperItem.getContactName());

        title.setText(buffer.toString());

        coutent.setText(businessDailyPaperItem.getCoutent());

        lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen requires this "businessDailyPaperItem" extra and reads the
                // item's type and id from it.
                bundle.putSerializable("businessDailyPaperItem", businessDailyPaperItem);
                Intent intent = new Intent(activity, BusinessDailyPaperDetialShowActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        linearLayout.addView(lin);
    }

}

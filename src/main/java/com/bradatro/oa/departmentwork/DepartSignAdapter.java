/*
 * Draws rows for the subordinate sign list and opens detail screens on taps. createItemView
 * inflates a row once and caches its child views in a ViewHolder set as the row's tag.
 * updateItemView then fills that row from the ImSign at the same position in the list shared with
 * the activity, not from the itemData JSON. Rows are grouped by day: a date header appears on the
 * first row of each day, and the bottom line is hidden on a row followed by a different day.
 * Tapping the avatar opens contact details, and tapping a row opens SignLocationActivity with that
 * record.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imactivity.ContactDetailsActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 下属签到列表适配器
 *
 */
class DepartSignAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener,IOaInterface {

    private Activity activity;
    /**
     * The same list the activity's handler appends to, so positions here match list indexes.
     */
    private ArrayList<ImSign> data;
    private LayoutInflater inflater;

    public DepartSignAdapter(Activity activity, ArrayList<ImSign> data,ListView mClientListView, DbSynchronizeHandler handler, String command, JSONObject params) {
        super(activity, mClientListView, handler, command, params);
        this.activity=activity;
        this.data=data;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    protected View createItemView(View convertView, final int position, ViewGroup parent) {
        // Only new rows are inflated; a recycled convertView already carries its ViewHolder, which
        // updateItemView reads back through getTag.
        if (convertView == null) {
            ViewHolder viewHold = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_depart_sign_adapter_item, parent, false);
            viewHold.icon=(ImageView) convertView.findViewById(R.id.icon);
            viewHold.topLin=(LinearLayout)convertView.findViewById(R.id.linname);
            viewHold.time=(TextView)convertView.findViewById(R.id.remark);
            viewHold.title=(TextView)convertView.findViewById(R.id.title);
            viewHold.coutent=(TextView)convertView.findViewById(R.id.coutent);
            viewHold.footLine=convertView.findViewById(R.id.foot_line);
            convertView.setTag(viewHold);
        }
        return convertView;
    }

    @Override
    protected void updateItemView(final int position, JSONObject itemData, View convertView) {
        // Positions past the end of the list are skipped, so such a row is left as it was.
        if(data!=null&&data.size()>position&&data.size()!=0){
            final ViewHolder viewHold = (ViewHolder) convertView.getTag();
            try{
                final ImSign item=data.get(position);

                viewHold.time.setText(DateUtil.dateToString(item.getTime(),"yyyy年M月dd日"));
                // This day key is used only to compare neighbours; the header text above uses a
                // different pattern.
                String currentTime=DateUtil.dateToString(item.getTime(),"yyyy-MM-dd");
                // The header shows on row 0 and wherever the day differs from the previous row.
                // For days A, A, B the rows get header, none, header.
                if(position==0){
                    viewHold.topLin.setVisibility(View.VISIBLE);
                }else{
                    String lastLime=DateUtil.dateToString(data.get(position-1).getTime(),"yyyy-MM-dd");
                    if(currentTime.equals(lastLime)) {
                        viewHold.topLin.setVisibility(View.GONE);
                    }else{
                        viewHold.topLin.setVisibility(View.VISIBLE);
                    }
                }

                // The title is the name, four spaces, then the hour and minute of the sign.
                viewHold.title.setText(item.getName()+"    "+DateUtil.dateToString(item.getTime(),"H时mm分"));
                // A null or empty remark shows the fixed no-remark text instead.
                String s= TextUtils.isEmpty(item.getRemark())?"无备注":item.getRemark();
                viewHold.coutent.setText(s);
                IconLoader.getInstace(activity).RequestIcon(activity,item.getImNumber(),viewHold.icon);

                // Reset to visible on every bind because the row view may be recycled from one
                // where the line was hidden.
                viewHold.footLine.setVisibility(View.VISIBLE);
                // The line is hidden only when a next row exists on a different day and the row is
                // not row 0. For days A, A, B, row 1 hides it, while row 0 and the last row keep
                // it.
                if(position>0&&data.size()-position>1){
                    String nextLime=DateUtil.dateToString(data.get(position+1).getTime(),"yyyy-MM-dd");
                    if(!currentTime.equals(nextLime)) {
                        viewHold.footLine.setVisibility(View.GONE);
                    }
                }
                // A new listener is set on every bind, so the avatar opens the contact of the
                // current item and not one from a recycled row.
                viewHold.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, ContactDetailsActivity.class);
                        intent.putExtra("imNumber",item.getImNumber());
                        activity.startActivity(intent);
                    }
                });

            }catch (Exception e){
                // Any failure while binding is printed, and the row keeps whatever was set before
                // it.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as the list index; positions beyond the list do
        // nothing.
        if(data!=null&&data.size()>position){
            Bundle bundle=new Bundle();
            // The whole record goes under key ImSign, with localSign set to false and the person's
            // name passed alongside.
            bundle.putSerializable("ImSign",data.get(position));
            Intent intent = new Intent(activity, SignLocationActivity.class);
            intent.putExtra("localSign",false);
            intent.putExtra("name",data.get(position).getName());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        LinearLayout topLin;
        /**
         * The day header text, bound to the view with id remark.
         */
        TextView time;
        TextView title;
        TextView coutent;
        View footLine;
    }

}

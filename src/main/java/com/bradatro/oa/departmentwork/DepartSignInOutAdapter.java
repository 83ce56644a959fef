/*
 * Draws rows for the subordinate sign-in/sign-out list and opens detail screens on taps.
 * createItemView inflates a row once and caches its views in a ViewHolder tag. updateItemView
 * fills that row from the Sign at the same position in the list the activity's handler appends to,
 * ignoring the itemData JSON. Rows are grouped by sign date: a header appears on the first row of
 * each day, and the bottom line is hidden on a row followed by a different day. Each row shows the
 * name and one line combining check-in and check-out times or absence texts. Tapping the avatar
 * opens contact details, and tapping a row opens DateSignActivity.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.bradatro.oa.im.imactivity.DateSignActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.Sign;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 下属签到列表适配器
 *
 */
class DepartSignInOutAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener,IOaInterface {

    private Activity activity;
    /**
     * Shared with the activity's handler, which appends parsed Sign records, so row positions
     * match list indexes.
     */
    private ArrayList<Sign> data;
    private LayoutInflater inflater;

    public DepartSignInOutAdapter(Activity activity, ArrayList<Sign> data,ListView mClientListView, DbSynchronizeHandler handler, String command, JSONObject params) {
        super(activity, mClientListView, handler, command, params);
        this.activity=activity;
        this.data=data;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    protected View createItemView(View convertView, final int position, ViewGroup parent) {
        // Only new rows are inflated; recycled rows already carry the ViewHolder that
        // updateItemView reads through getTag.
        if (convertView == null) {
            ViewHolder viewHold = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.activity_depart_sign_inout_adapter_item, parent, false);
            viewHold.icon=(ImageView) convertView.findViewById(R.id.icon);
            viewHold.topLin=(LinearLayout)convertView.findViewById(R.id.linname);
            viewHold.time=(TextView)convertView.findViewById(R.id.remark);
            viewHold.name=(TextView)convertView.findViewById(R.id.name);
            viewHold.signIn=(TextView)convertView.findViewById(R.id.title);
            viewHold.footLine=convertView.findViewById(R.id.foot_line);
            convertView.setTag(viewHold);
        }
        return convertView;
    }

    @Override
    protected void updateItemView(final int position, JSONObject itemData, View convertView) {
        // Rows whose position is outside the list are left untouched.
        if(data!=null&&data.size()>position&&data.size()!=0){
            final ViewHolder viewHold = (ViewHolder) convertView.getTag();
            try{
                final Sign item=data.get(position);

                viewHold.time.setText(DateUtil.dateToString(item.getSignDate(),"yyyy年M月dd日"));
                // The day key used to compare this row with its neighbours.
                String currentTime=DateUtil.dateToString(item.getSignDate(),"yyyy-MM-dd");
                // The header shows on row 0 and wherever the sign date's day differs from the
                // previous row. For days A, A, B the rows get header, none, header.
                if(position==0){
                    viewHold.topLin.setVisibility(View.VISIBLE);
                }else{
                    String lastLime = DateUtil.dateToString(data.get(position - 1).getSignDate(), "yyyy-MM-dd");
                    if(currentTime.equals(lastLime)) {
                        viewHold.topLin.setVisibility(View.GONE);
                    }else{
                        viewHold.topLin.setVisibility(View.VISIBLE);
                    }
                }

                viewHold.name.setText(item.getName());

                // Starts the status line with the check-in label and the H:mm time, or with the
                // absent check-in text when there is no sign-in.
                StringBuffer signInTxt=new StringBuffer();
                if(item.getSignIn()!=null){
                    signInTxt.append(activity.getResources().getString(R.string.check_in))
                            .append(" :").append(DateUtil.dateToString(item.getSignIn().getSignTime(), "H:mm"));
                }else{
                    signInTxt.append(activity.getResources().getString(R.string.absent_check_in));
                }

                StringBuffer signOutTxt=new StringBuffer();
                // Four spaces separate the check-out part from the check-in part. A sign-in at
                // 8:05 with no sign-out gives the check-in label, " :8:05", four spaces, then the
                // absent check-out text.
                signOutTxt.append("    ");
                if(item.getSignOut()!=null){
                    signOutTxt.append(activity.getResources().getString(R.string.check_out))
                            .append(" :").append(DateUtil.dateToString(item.getSignOut().getSignTime(), "H:mm"));
                }else{
                    signOutTxt.append(activity.getResources().getString(R.string.absent_check_out));
                }

                // Both parts end up in the single view held in signIn.
                signInTxt.append(signOutTxt.toString());
                viewHold.signIn.setText(signInTxt.toString());
                IconLoader.getInstace(activity).RequestIcon(activity,item.getImNumber(),viewHold.icon);

                // Reset on every bind because a recycled row may have had its line hidden.
                viewHold.footLine.setVisibility(View.VISIBLE);
                // The line is hidden only when the row is past row 0 and a next row exists on
                // another day. The last row and row 0 always keep it.
                if(position>0&&data.size()-position>1){
                    String nextLime=DateUtil.dateToString(data.get(position+1).getSignDate(),"yyyy-MM-dd");
                    if(!currentTime.equals(nextLime)) {
                        viewHold.footLine.setVisibility(View.GONE);
                    }
                }
                // Rebound on each bind, so the avatar opens the contact of the item now shown in
                // this row.
                viewHold.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, ContactDetailsActivity.class);
                        intent.putExtra("imNumber",item.getImNumber());
                        activity.startActivity(intent);
                    }
                });

            }catch (Exception e){
                // Failures while binding are printed, and the row keeps any values set before the
                // failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used as the list index; clicks beyond the list are ignored.
        if(data!=null&&data.size()>position){
            Bundle bundle=new Bundle();
            // Only the Sign record is passed, under key Sign.
            bundle.putSerializable("Sign",data.get(position));
            Intent intent = new Intent(activity, DateSignActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Cached child views of one row, kept as the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        LinearLayout topLin;
        TextView time;
        TextView name;
        /**
         * Holds the combined check-in and check-out text and is bound to the view with id title.
         */
        TextView signIn;
        View footLine;
    }

}

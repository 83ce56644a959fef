/*
 * Binds follow-up records to rows of a list loaded through LazyLoadImAdapter, and opens a
 * follow-up's detail screen when its row is tapped. Row content comes from mData, a list owned by
 * the caller and filled elsewhere, indexed by position rather than read from the JSON item given
 * to updateItemView. createItemView inflates a fresh row every time, and updateItemView fills in
 * the date, creator, contact, method, content and customer feedback. The contactFollowUp flag
 * decides whether the contact's name goes in front of the content.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.functions.crm.crmfollowup.FollowUp;
import com.eltetec.functions.crm.crmfollowup.FollowUpShowActivity;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 历史跟进列表
 *
 * @ClassName: HisFollowAdapter
 */
class HisFollowAdapter extends LazyLoadImAdapter implements
        AdapterView.OnItemClickListener {
    private Activity activity;
    private ArrayList<FollowUp> mData;
    //true表示联系人跟进 false则表示客户跟进

    private boolean contactFollowUp;


    public HisFollowAdapter(Activity activity, ArrayList<FollowUp> mData,
                            ListView mClientListView,
                            DbSynchronizeHandler dbSynchronizeHandler, CmdUrl cmdUrl,
                            JSONObject joRequest, boolean flag) {
        super(activity, mClientListView, dbSynchronizeHandler, cmdUrl, joRequest);
        this.activity = activity;
        this.mData = mData;
        // Taken from the last constructor argument: true for contact follow-ups, false for
        // customer follow-ups.
        this.contactFollowUp = flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        try {
            // A click past the end of mData throws inside the try and is only printed.
            if (position >= 0) {
                FollowUp followUp = mData.get(position);
                // Entries without an id are not opened.
                if (followUp != null && followUp.getId() != null) {
                    Intent intent = new Intent(activity, FollowUpShowActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole FollowUp is passed as a Serializable extra under the key followUp.
                    bundle.putSerializable("followUp", followUp);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        // The recycled convertView is ignored, so every row starts from the layout's own text and
        // no earlier record's values linger in fields left unset below.
        convertView = activity
                .getLayoutInflater()
                .inflate(R.layout.bus_manage_cusfollow_listview_item, parent, false);
        return convertView;
    }

    @Override
    protected void updateItemView(int position, JSONObject itemData, View convertView) {
        // Rows whose position is not in mData keep the inflated layout's text.
        if (mData != null && mData.size() > position
                && mData.size() != 0) {
            TextView cus_follow_date = (TextView) convertView.findViewById(R.id.cus_follow_date);
            TextView cus_follow1 = (TextView) convertView.findViewById(R.id.cus_follow1);
            TextView cus_follow2 = (TextView) convertView.findViewById(R.id.cus_follow2);
            TextView cus_follow3 = (TextView) convertView.findViewById(R.id.cus_follow3);
            TextView cus_follow4 = (TextView) convertView.findViewById(R.id.cus_follow4);
            TextView cus_follow5 = (TextView) convertView.findViewById(R.id.cus_follow5);
            FollowUp followUp = mData.get(position);
            if (followUp != null) {
                StringBuffer buff = new StringBuffer();
                if(contactFollowUp){
                    //联系人跟进不在主内容前添加联系人姓名
                    buff.append(followUp.getContent());
                }
                else{
                    // For customer follow-ups, the contact's name is bracketed before the content,
                    // so name N and content C give [N]C. An empty name adds nothing.
                    if (!TextUtils.isEmpty(followUp.getContactName())) {
                        buff.append("[").append(followUp.getContactName()).append("]");
                    }
                    buff.append(followUp.getContent());
                }
                // Without a contact date, the date field keeps the layout's text.
                if (followUp.getContactDate() != null) {
                    cus_follow_date.setText(DateUtil.dateToString(
                            followUp.getContactDate(), "yyyy/MM/dd"));
                }
                // Each label is joined to its value with a full-width colon.
                cus_follow1.setText(activity.getString(R.string.CreateUser)+"："+followUp.getCreateUserName());
                cus_follow2.setText(activity.getString(R.string.cus_contact)+"："+followUp.getContactName());
                // The method line is filled only when a method name exists. The feedback line
                // below always gets its label, with an empty value when there is no feedback.
                if(!TextUtils.isEmpty(followUp.getContactMethodName())) {
                    cus_follow3.setText(activity.getString(R.string.followup_type)+"："+followUp.getContactMethodName());
                }
                cus_follow4.setText(activity.getString(R.string.followup_context)+"："+buff.toString());
                if(!TextUtils.isEmpty(followUp.getFeedback())){
                    cus_follow5.setText(activity.getString(R.string.customer_return)+"："+followUp.getFeedback());
                }
                else{
                    cus_follow5.setText(activity.getString(R.string.customer_return)+"：");
                }
            }
        }
    }


}

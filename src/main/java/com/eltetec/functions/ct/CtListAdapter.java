/*
 * Shows flow records in a list, one row each with the title, the start time, a state icon and the
 * starter's avatar. The record list is shared with the owning fragment, which appends to it as
 * data arrives. Row views are inflated once in createItemView, and their widgets are cached in a
 * ViewHold tag that updateItemView reads. Tapping a row opens CtChatActivity for that record's id.
 * The current user's id is read from the inherited application's preferences when the adapter is
 * built.
 */
package com.eltetec.functions.ct;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.chat.ctchat.CtChatActivity;
import com.eltetec.chat.ctchat.ctmodel.CtState;
import com.eltetec.res.R;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.List;

import org.json.JSONObject;

public class CtListAdapter extends LazyLoadImAdapter implements
        AdapterView.OnItemClickListener {

    private Activity activity;
    private List<CtInfo> mCtInfos;
    private String myImnumber;

    public CtListAdapter(Activity activity, List<CtInfo> mCtInfos, ListView mListView, DbSynchronizeHandler uiHandler, CmdUrl command,
                         JSONObject param) {
        super(activity, mListView, uiHandler, command, param);
        this.mCtInfos = mCtInfos;
        this.activity = activity;
        this.myImnumber = application.getUserPreference().getUserId();
    }

    /**
     * Holds the four widgets of one row, so binding does not search the layout again.
     */
    static class ViewHold {
        TextView textTitle;
        TextView textDate;
        ImageView imgIcon;
        ImageView imgState;
    }

    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled view already has its ViewHold tag.
        if (convertView == null) {// 当前是第一次加载
            ViewHold viewHold = new ViewHold();
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.ct_process, parent, false);
            viewHold.textTitle = (TextView) convertView
                    .findViewById(R.id.title);
            viewHold.textDate = (TextView) convertView.findViewById(R.id.time);
            viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            viewHold.imgState = (ImageView) convertView
                    .findViewById(R.id.state);
            convertView.setTag(viewHold);
        }
        return convertView;
    }

    @Override
    protected void updateItemView(int position, JSONObject jsonObject, View itemView) {
        // Positions past the end of the list leave the row untouched.
        if (mCtInfos == null || mCtInfos.size() <= position
                || mCtInfos.size() == 0) {
            return;
        }
        ViewHold viewHold = (ViewHold) itemView.getTag();
        CtInfo ctInfo = mCtInfos.get(position);

        // Any exception while binding is printed, and the row keeps whatever was set before the
        // failure.
        try {
            viewHold.textTitle.setText(ctInfo.getTitle());
            // The start time is formatted as month and day followed by 24-hour time, for example
            // 3月5日 09:07.
            viewHold.textDate.setText(DateUtil.dateToString(ctInfo.getStartDate(), "M月d日 HH:mm"));
            // Running, Finished and Canceled each get their own drawable; every other state, and a
            // missing state, share task_topview_y_time.
            if (ctInfo.getCtState() != null) {
                if (ctInfo.getCtState() == CtState.Running) {
                    viewHold.imgState
                            .setBackgroundResource(R.drawable.task_topview_time);
                } else if(ctInfo.getCtState() == CtState.Finished){
                    viewHold.imgState
                            .setBackgroundResource(R.drawable.task_finish);
                }else if(ctInfo.getCtState() == CtState.Canceled){
                    viewHold.imgState
                            .setBackgroundResource(R.drawable.bpm_cancel);
                }
                else {
                    viewHold.imgState
                            .setBackgroundResource(R.drawable.task_topview_y_time);
                }
            } else {
                viewHold.imgState
                        .setBackgroundResource(R.drawable.task_topview_y_time);
            }
            
            // The avatar is requested for the starter's global id and targets imgIcon of this row.
            application.getIconService().getIconLoader().requestIcon(ctInfo.getStartUserGlobalId(), viewHold.imgIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The record id goes to the chat screen as the string extra "msgOwn"; records built by
        // CtInfo.getCtInfoList always have a non-null id.
        Intent intent = new Intent(activity, CtChatActivity.class);
        intent.putExtra("msgOwn", String.valueOf(mCtInfos.get(position).getId()));
        activity.startActivity(intent);

    }

}

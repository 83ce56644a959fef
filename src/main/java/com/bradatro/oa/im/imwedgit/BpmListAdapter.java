/*
 * Binds workflow entries to rows of a lazily loading list and opens a chat screen for a tapped
 * entry. The base adapter asks createItemView for a row, which inflates bpm_process once and
 * caches its child views in a ViewHold tag. updateItemView then fills that row from mBpmInfos at
 * the same position and does not use the JSON data it is given. The current user's IM number, read
 * once at construction, decides whether a title starts with "我".
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.enums.BpmState;
import com.bradatro.oa.im.imactivity.BpmChatActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.BpmInfo;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.List;

import org.json.JSONObject;

public class BpmListAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener, IOaInterface {

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHold {
        ImageView imgIcon;

        TextView textTitle;

        TextView textDate;

        ImageView imgState;
    }

    // 流程列表
    private List<BpmInfo> mBpmInfos;

    // 当前用户IM号
    private String myImnumber;

    private Activity activity;

    /**
     * url, parms and the handler go to LazyLoadImAdapter. The rows themselves are read from the
     * mBpmInfos list, which is held by reference.
     */
    public BpmListAdapter(Activity activity, List<BpmInfo> mBpmInfos, ListView mListView, DbSynchronizeHandler handler, String url, JSONObject parms) {
        super(activity, mListView, handler, url, parms);

        this.mBpmInfos = mBpmInfos;

        this.activity = activity;
        // Read once, so titles keep using the IM number current when the adapter was built.
        myImnumber = RosterService.newInstance(activity).getMyImNumber();
    }

    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        // Only a new row is inflated. A recycled convertView keeps its ViewHold tag and is
        // returned unchanged.
        if (convertView == null) {
            ViewHold viewHold = new ViewHold();
            convertView = activity.getLayoutInflater().inflate(R.layout.bpm_process, parent, false);
            viewHold.textTitle = (TextView) convertView.findViewById(R.id.title);
            viewHold.textDate = (TextView) convertView.findViewById(R.id.time);
            viewHold.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            viewHold.imgState = (ImageView) convertView.findViewById(R.id.state);
            convertView.setTag(viewHold);
        }
        return convertView;
    }

    @Override
    protected void updateItemView(int position, JSONObject imData, View itemView) {
        // A null list or a position beyond its end leaves the row showing whatever it last held.
        if (mBpmInfos != null && mBpmInfos.size() > position && mBpmInfos.size() != 0) {
            ViewHold viewHold = (ViewHold) itemView.getTag();
            BpmInfo bpmInfo = mBpmInfos.get(position);
            try {
                StringBuffer title = new StringBuffer();
                // The title is "我的" plus the process name for the user's own workflows; otherwise
                // it is the starter's name, then "的", then the process name.
                if (myImnumber.equals(bpmInfo.getStartUserGlobalId())) {
                    title.append("我");
                } else {
                    title.append(bpmInfo.getStartUserName());
                }
                title.append("的").append(bpmInfo.getProcessName());
                viewHold.textTitle.setText(title.toString());
                // The pattern shows month and day without leading zeros, then 24-hour time.
                viewHold.textDate.setText(DateUtil.dateToString(bpmInfo.getStartDate(), "M月d日 HH:mm"));
                // Running, Finished and Canceled each get their own icon. Any other state, or no
                // state, gets task_topview_y_time.
                if (bpmInfo.getBpmState() != null) {
                    if (bpmInfo.getBpmState() == BpmState.Running) {
                        viewHold.imgState.setBackgroundResource(R.drawable.task_topview_time);
                    } else if (bpmInfo.getBpmState() == BpmState.Finished) {
                        viewHold.imgState.setBackgroundResource(R.drawable.task_finish);
                    } else if (bpmInfo.getBpmState() == BpmState.Canceled) {
                        viewHold.imgState.setBackgroundResource(R.drawable.bpm_cancel);
                    } else {
                        viewHold.imgState.setBackgroundResource(R.drawable.task_topview_y_time);
                    }
                } else {
                    viewHold.imgState.setBackgroundResource(R.drawable.task_topview_y_time);
                }
                // The avatar is looked up by the starter's global id and loaded into the row's
                // icon view.
                IconLoader.getInstace(activity).RequestIcon(activity, bpmInfo.getStartUserGlobalId(), viewHold.imgIcon);
            } catch (Exception e) {
                // Any failure while binding is printed, and the row may be left partly filled.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, BpmChatActivity.class);
        // The position indexes mBpmInfos directly. The workflow id goes to BpmChatActivity as the
        // string extra "msgOwn".
        intent.putExtra("msgOwn", String.valueOf(mBpmInfos.get(position).getId()));
        activity.startActivity(intent);
    }

}

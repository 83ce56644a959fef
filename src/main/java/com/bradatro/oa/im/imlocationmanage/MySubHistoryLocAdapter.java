/*
 * Adapts trace sessions for the list, building each row from the shared MySubLocation list rather
 * than from the JSONObject item that the base class passes in. Row views are inflated from a fixed
 * layout, updateItemView fills in a name and a time range, and onItemClick opens
 * SingleGeoTraceActivity for the session at the tapped position. Both methods check the position
 * against the list size first, because the list is filled by the handler the activity passes in
 * and can be shorter than the rows shown.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MySubLocation;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.adapter.LazyLoadImAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 历史轨迹
 */
class MySubHistoryLocAdapter extends LazyLoadImAdapter implements AdapterView.OnItemClickListener, IOaInterface {

    private ArrayList<MySubLocation> data;
    private Activity activity;

    /**
     * The list reference is stored as given, so rows that the handler appends later are visible
     * here.
     */
    public MySubHistoryLocAdapter(Activity activity, ArrayList<MySubLocation> data, ListView mClientListView, DbSynchronizeHandler mSynchronizeHandler, String getHisLocatons, JSONObject params) {
        super(activity, mClientListView, mSynchronizeHandler, getHisLocatons, params);
        this.activity = activity;
        this.data = data;
    }

    /**
     * 创建item对应的布局
     *
     * @param convertView
     * @return
     */
    @Override
    protected View createItemView(View convertView, int position, ViewGroup parent) {
        // Inflates a new view on every call and ignores convertView.
        return activity.getLayoutInflater().inflate(R.layout.mysub_history_loc_item, parent, false);
    }

    /**
     * 更新item中的数据
     *
     * @param position
     * @param item
     * @param convertView
     */
    @Override
    protected void updateItemView(int position, JSONObject item, View convertView) {
        // The size > position check already rules out an empty list; if the position is out of
        // range, the row's texts are left unchanged.
        if (data != null && data.size() > position && data.size() != 0) {
            MySubLocation mData = data.get(position);
            //人员名称
            TextView txtName = ((TextView) convertView.findViewById(R.id.mysub_history_loc_item_name));
            //时间
            TextView txtTime = ((TextView) convertView.findViewById(R.id.mysub_history_loc_item_time));
            // If either time is null, neither the name nor the time is set.
            if ((mData != null) && (mData.getStartTime() != null) && (mData.getEndTime() != null)) {
                /**
                 * 人员名称
                 */
                txtName.setText(mData.getSubordinateName());
                /**
                 * 时间
                 */
                StringBuffer time = new StringBuffer();
                // Only the day of the month is compared, so times with the same day number in
                // different months also take this branch.
                if (DateUtil.dateToString(mData.getStartTime(), "dd").equals(DateUtil.dateToString(mData.getEndTime(), "dd"))) {//同一天
                    time.append(DateUtil.getTimeAndWeek(mData.getStartTime().getTime(), "M月d日"));
                    // For a start at 9:05 and an end at 18:30 on the same day, this appends
                    // "(9点5分—18点30分)".
                    time.append("(").append(DateUtil.dateToString(mData.getStartTime(), "H点m分")
                            + "—"
                            + DateUtil.dateToString(mData.getEndTime(), "H点m分")).append(")");

                } else {
                    // For a start on 3 March at 9:05 and an end on 4 March at 18:30, the text
                    // reads "3月3 9点5分—3月4 18点30分".
                    time.append(DateUtil.dateToString(mData.getStartTime(), "M月d H点m分"));
                    time.append("—").append(DateUtil.dateToString(mData.getEndTime(), "M月d H点m分"));
                }
                // The duration is appended in parentheses only when it is non-empty.
                if (!TextUtils.isEmpty(mData.getDuration())) {//轨迹时长
                    time.append(" (").append(mData.getDuration()).append(")");
                }
                txtTime.setText(time.toString());

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (data != null && data.size() > position && data.size() != 0) {
            MySubLocation mData = data.get(position);
            Intent intent = new Intent(activity, SingleGeoTraceActivity.class);
            // Uses the same extra keys, SessionId, name and imNumber, as the current-location list
            // uses when it opens SingleGeoTraceActivity.
            intent.putExtra("SessionId", mData.getSessionId());
            intent.putExtra("name", mData.getSubordinateName());
            intent.putExtra("imNumber", mData.getImNumber());
            activity.startActivity(intent);
        } else {
            // Shown when the tapped position has no matching row in the list.
            ToastUtil.showToast(activity, 0, activity.getResources().getString(R.string.toast_hand_fail));
        }
    }
}

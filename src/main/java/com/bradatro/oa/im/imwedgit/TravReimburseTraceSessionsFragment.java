/*
 * Lists the location-trace sessions recorded for one travel reimbursement process instance and
 * opens SingleGeoTraceActivity for the tapped session. onCreateView starts invoke only when the
 * host intent has an instanceId, and invoke posts that id to BpmService. The success callback
 * converts each returned message into a MySubLocation, keeps those that have a session id in the
 * list field, and binds them through TravReimburseTraceSessionsAdapter. onItemClick then reads
 * that list by position and passes the session id to SingleGeoTraceActivity, adding the person's
 * name and IM number when present.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.imlocationmanage.SingleGeoTraceActivity;
import com.bradatro.oa.im.imservice.BpmService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.MySubLocation;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravReimburseTraceSessionsFragment extends Fragment implements IOaInterface, AdapterView.OnItemClickListener {


    /**
     * Filled only by the success callback and read by onItemClick and the adapter; it is null
     * until a response arrives.
     */
    private List<MySubLocation> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_bpm_list, container, false);
        // Without an instanceId no request is sent, and the list view stays empty.
        if (getActivity().getIntent().hasExtra("instanceId")) {
            ListView listView = (ListView) view.findViewById(R.id.listView);
            invoke(listView);
        }
        return view;
    }

    private void invoke(final ListView listView) {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.setString(jsonObject, "instanceId",getActivity().getIntent().getStringExtra("instanceId"));
        BpmService.getInstance(getActivity()).invokegetTravReimburseTraceSessions(jsonObject, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // A response without a true success flag is ignored silently. A JSON error
                    // while parsing is only printed, which leaves the list partly built and no
                    // adapter set.
                    if (ret.getBoolean("success")) {
                        JSONArray jsonArray = ret.getJSONArray("messages");
                        // Each successful response replaces any earlier list with a fresh one.
                        list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obg = jsonArray.getJSONObject(i);
                            MySubLocation myUser = new MySubLocation();
                            // Missing string fields become empty strings and missing trace times
                            // become null, so one incomplete message does not stop the loop.
                            myUser.setSessionId(obg.has("id") ? obg.getString("id") : "");
                            myUser.setImNumber(obg.has("imNumber") ? obg.getString("imNumber") : "");
                            myUser.setStartTime(obg.has("traceStartTime") ? DateUtil.stringToDate(obg.getString("traceStartTime")) : null);
                            myUser.setEndTime(obg.has("traceEndTime") ? DateUtil.stringToDate(obg.getString("traceEndTime")) : null);
                            myUser.setSubordinateName(obg.has("userName") ? obg.getString("userName") : "");
                            // The duration text comes from JsonAnalysis.duration applied to the
                            // parsed start and end times, either of which may be null here.
                            myUser.setDuration(JsonAnalysis.duration(myUser.getStartTime(), myUser.getEndTime()));
                            // Messages without an id are dropped, so three messages where one
                            // lacks an id give a list of two rows. Only a list left empty by this
                            // filter shows the toast.
                            if (!TextUtils.isEmpty(myUser.getSessionId())) {
                                list.add(myUser);
                            }
                        }
                        if (list.size() == 0) {
                            ToastUtil.showToast(getActivity(), 0, "没有行程记录");
                        } else {
                            TravReimburseTraceSessionsAdapter sessionsAdapter = new TravReimburseTraceSessionsAdapter(getActivity(), list);
                            listView.setAdapter(sessionsAdapter);
                            // The click listener is attached only when at least one session
                            // exists.
                            listView.setOnItemClickListener(TravReimburseTraceSessionsFragment.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable error) {
                ToastUtil.showFailToast(getActivity());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Any exception thrown here is swallowed, so a failure simply opens nothing.
        try {
            MySubLocation sessionBean = list.get(pos);
            Intent intent = new Intent(getActivity(), SingleGeoTraceActivity.class);
            // The name and IM number are added only when the IM number is non-empty, while
            // SessionId is always sent.
            if (sessionBean != null) {
                if (!TextUtils.isEmpty(sessionBean.getImNumber())) {
                    intent.putExtra("name", sessionBean.getSubordinateName());
                    intent.putExtra("imNumber", sessionBean.getImNumber());
                }
            }
            intent.putExtra("SessionId", sessionBean.getSessionId());
            startActivity(intent);
        }catch (Exception e){}
    }


    public class TravReimburseTraceSessionsAdapter extends BaseAdapter {
        /**
         * The activity is kept so each row can be inflated with its layout inflater.
         */
        private Activity activity;
        private List<MySubLocation> locationList;

        public TravReimburseTraceSessionsAdapter(Activity activity, List<MySubLocation> locationList) {
            super();
            this.activity = activity;
            this.locationList = locationList;
        }

        @Override
        public int getCount() {
            return locationList.size();
        }

        @Override
        public MySubLocation getItem(int position) {
            return locationList.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each row is inflated fresh; the parent is given for layout parameters but the row is
            // not attached to it.
            view = activity.getLayoutInflater().inflate(
                    R.layout.mysub_history_loc_item, viewGroup, false);
            // Any exception while filling the row is ignored, and the partly filled view is still
            // returned.
            try {
                MySubLocation item = locationList.get(i);
                TextView txtName = (TextView) view
                        .findViewById(R.id.mysub_history_loc_item_name);
                TextView txtTime = (TextView) view
                        .findViewById(R.id.mysub_history_loc_item_time);
                if(item!=null){
                    // A session that is missing either time leaves the row's name and time text at
                    // their layout defaults.
                    if(item.getStartTime()!=null&&item.getEndTime()!=null){
                        txtName.setText(item.getSubordinateName());
                        // Start and end count as the same day when their day-of-month fields
                        // match. In that case the date comes from DateUtil.getTimeAndWeek and both
                        // times follow in brackets, so 9:05 to 17:30 gives the date followed by
                        // (9点5分—17点30分). Otherwise the two full month, day and time stamps are
                        // joined by a dash.
                        StringBuffer time = new StringBuffer();
                        //在同一天
                        if(DateUtil.dateToString(item.getStartTime(),"dd").equals(DateUtil.dateToString(item.getEndTime(),"dd"))){
                            time.append(DateUtil.getTimeAndWeek(item.getStartTime().getTime(),"M月d日"));
                            time.append("("+DateUtil.dateToString(item.getStartTime(),"H点m分") +"—"+ DateUtil.dateToString(item.getEndTime(),"H点m分")).append(")");
                        }else{
                            time.append(DateUtil.dateToString(item.getStartTime(),"M月d H点m分"));
                            time.append("—").append(DateUtil.dateToString(item.getEndTime(),"M月d H点m分"));
                        }

                        // The duration is appended in parentheses only when it is non-empty.
                        if (!TextUtils.isEmpty(item.getDuration())) {
                            time.append(" (").append(item.getDuration()).append(")");
                        }

                        txtTime.setText(time.toString());
                    }
                }

            } catch (Exception e) {
            }

            return view;
        }
    }
}

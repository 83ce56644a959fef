/*
 * Shows the sign-in records of one travel reimbursement process instance as a list, and opens a
 * location screen for the tapped record. When the host activity's intent carries an instanceId,
 * onCreateView passes the list view to invoke, which posts that id to BpmService. The success
 * callback parses the returned messages into ImSign objects, stores them in the list field and
 * binds them through MyAdapter. onItemClick reads that same list field by position, so it relies
 * on the listener being attached only after the list is filled.
 */
package com.bradatro.oa.im.imwedgit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.R;
import com.bradatro.oa.departmentwork.SignLocationActivity;
import com.bradatro.oa.im.imconnectionservice.RosterService;
import com.bradatro.oa.im.imservice.BpmService;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.JsonHelper;
import com.bradatro.platform.service.SuccessCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravReimburseSignFragment  extends Fragment implements IOaInterface, AdapterView.OnItemClickListener {


    private List<ImSign> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_bpm_list, container, false);
        // Without an instanceId in the host activity's intent no request is made, and the list
        // view stays empty.
        if (getActivity().getIntent().hasExtra("instanceId")) {
            ListView listView = (ListView) view.findViewById(R.id.listView);
            invoke(listView);
        }
        return view;
    }

    private void invoke(final ListView listView) {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.setString(jsonObject, "instanceId",getActivity().getIntent().getStringExtra("instanceId"));
        // The request runs asynchronously, so the view is returned before any result arrives and
        // the callbacks fill the list view later.
        BpmService.getInstance(getActivity()).invokegetTravReimburseSigns(jsonObject, new SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // A false success flag leaves the screen untouched with no message, and a
                    // missing key throws a JSONException that the catch below only prints.
                    if (ret.getBoolean("success")) {
                        JSONArray jsonArray = ret.getJSONArray("messages");
                        list = JsonAnalysis.getSubSign(jsonArray);
                        // An empty result only shows a toast and sets no adapter or click
                        // listener, so onItemClick never runs against an empty list.
                        if (list.size() == 0) {
                            ToastUtil.showToast(getActivity(), 0, "没有行程记录");
                        } else {
                            MyAdapter sessionsAdapter = new MyAdapter(getActivity(), list);
                            listView.setAdapter(sessionsAdapter);
                            listView.setOnItemClickListener(TravReimburseSignFragment.this);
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
        // Any exception thrown while building the intent or looking up the name ends the click
        // silently, and no screen opens.
        try {
            Bundle bundle = new Bundle();
            // The tapped record is passed as a Serializable extra, and localSign is passed as
            // false for these records loaded from the server.
            bundle.putSerializable("ImSign", list.get(pos));
            Intent intent = new Intent(getActivity(),SignLocationActivity.class);
            intent.putExtra("localSign",false);
            String name="";
            // When the intent has bpmCreateId, the name is looked up in RosterService from the
            // process creator's id; otherwise an empty name is sent.
            if(getActivity().getIntent().hasExtra("bpmCreateId")){
                name=RosterService.newInstance(getActivity()).getImUnifyContact(getActivity().getIntent().getStringExtra("bpmCreateId")).getName();
            }
            intent.putExtra("name",name);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }catch (Exception e){}
    }

    /**
     * Adapter over the fetched ImSign list, whose item ids are simply the positions.
     */
    class MyAdapter extends BaseAdapter {

        private List<ImSign> mData;

        private LayoutInflater inflater;

        public MyAdapter(Activity activity, List<ImSign> mData) {
            this.mData = mData;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ImSign getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new sign_item row is inflated on every call. A record that is null or has no time
            // leaves both text views at their layout defaults. Otherwise the title shows the
            // month, day, hour and minute, so 9:05 on March 4 becomes 3月4日 9点5分.
            View view = inflater.inflate(R.layout.sign_item, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView remark = (TextView) view.findViewById(R.id.remark);
            try {
                ImSign imSign = mData.get(position);
                if (imSign != null && imSign.getTime() != null) {
                    title.setText(DateUtil.dateToString(imSign.getTime(),"M月d日 H点m分"));
                    remark.setText(imSign.getRemark());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }


    }

}

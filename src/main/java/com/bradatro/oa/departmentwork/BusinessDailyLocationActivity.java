/*
 * Shows the trips recorded on the day of one work-log paper. The paper arrives in the launching
 * intent and supplies the title, user id, creation time and global id. A background thread sends a
 * download command over the IM connection and blocks until a reply with the same command id
 * arrives. It then groups the returned trace points into trips by consecutive session id. On the
 * UI thread, no points gives a toast, one trip opens SingleGeoTraceActivity directly, and several
 * trips fill the list, whose rows open the same screen for the tapped trip.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imconnectionservice.ServiceUtils;
import com.bradatro.oa.im.imlocationmanage.GeoTraceInfoBuilder;
import com.bradatro.oa.im.imlocationmanage.SingleGeoTraceActivity;
import com.eltetec.utils.DateUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.BusinessDailyPaper;
import com.bradatro.oa.model.BusinessDailySubLocation;
import com.bradatro.oa.model.GeoItemTrace;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.oa.widget.ImProgressDialog;
import com.syrenia.im.client.PacketFilter;
import com.syrenia.im.extension.packet.GeoTraceInfo;
import com.syrenia.im.extension.packet.GeoTraceItem;
import com.syrenia.im.protocol.packet.Command;
import com.syrenia.im.protocol.packet.Packet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作日志位置信息
 *
 */
public class BusinessDailyLocationActivity extends BaseActivity implements IOaInterface {

    /**
     * Set from the intent extra in onCreate; initView, the row click handler and the loader thread
     * all read it for the title, user id, creation time and global id.
     */
    private BusinessDailyPaper businessDailyPaper = null;
    private ListView mListView;

    //列表数据
    private BusinessDailyLocationAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so appending to it and calling
     * notifyDataSetChanged is how rows appear; it is only appended to from a runOnUiThread
     * callback.
     */
    private ArrayList<BusinessDailySubLocation> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown while reading the extra, building the views or starting the load is
        // caught and printed below.
        try {
            if (getIntent().hasExtra("businessDailyPaper")) {
                businessDailyPaper = (BusinessDailyPaper) getIntent().getSerializableExtra("businessDailyPaper");
            } else {
                // finish() only schedules closing the activity; the setup steps after this branch
                // still run inside the same try block.
                ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            setContentView(R.layout.activity_mysubhistory_loc);
            initView();
            // Must follow initView, because the loader's UI callback writes into data and
            // mAdapter, which initView creates.
            loadDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() throws Exception {
        // 设置标题内容
        StringBuffer buffer = new StringBuffer();
        // Title is the creator's name, then the creation time formatted by DateUtil.getTimeAndWeek
        // with pattern "M月dd", then the fixed suffix " 行程".
        buffer.append(businessDailyPaper.getCreateUserName()).append(DateUtil.getTimeAndWeek(businessDailyPaper.getCreateTime().getTime(), "M月dd")).append(" 行程");
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(buffer.toString());

        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The top bar's OK button is hidden above, so the back image is this screen's only exit
        // control besides the system back key.
        mListView = (ListView) findViewById(R.id.activity_mysub_history_loc_listView);
        //设置适配器
        data = new ArrayList<BusinessDailySubLocation>();
        // Created with an empty list; rows arrive only after the loader finds two or more trips.
        mAdapter = new BusinessDailyLocationAdapter(this, data);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole selected trip is serialized under the key "geoTranceList". The
                // single-trip shortcut in loadDate sends the same three extras.
                Bundle bundle = new Bundle();
                bundle.putSerializable("geoTranceList", data.get(position));
                Intent intent = new Intent(BusinessDailyLocationActivity.this, SingleGeoTraceActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("name", data.get(position).getSubordinateName());
                // imNumber comes from the paper's global user id, not from the trip, so every row
                // passes the same value.
                intent.putExtra("imNumber", businessDailyPaper.getUserGlobalId());
                startActivity(intent);
            }
        });

    }

    private void loadDate() throws Exception {
        // The dialog is cancelable, but cancelling only dismisses it; the background request keeps
        // running and its result is still applied when it arrives.
        final ImProgressDialog imProgressDialog = new ImProgressDialog(this, getResources().getString(R.string.loading));
        imProgressDialog.setCancelable(true);
        imProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    if (imProgressDialog != null && imProgressDialog.isShowing()) {
                        imProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imProgressDialog.show();
        imProgressDialog.show();
        // The anonymous thread holds the reply in ret and the outcome in isGood. isGood starts
        // true and is cleared only by an error-type reply or an exception.
        Thread loadThread = new Thread() {
            Command ret;
            boolean isGood = true;

            @Override
            public void run() {
                try {
                    // The command is built and sent only when the paper has a non-empty user id.
                    String id = businessDailyPaper.getUserId();
                    if (!TextUtils.isEmpty(id)) {
                        // The command carries the user id and the paper's creation time in
                        // milliseconds, built with the application context and the current service
                        // handler.
                        final Command command = GeoTraceInfoBuilder.createDownloadSubLocationCommand(
                                getApplicationContext(),
                                ServiceUtils.getServiceHandler(BusinessDailyLocationActivity.this), id, businessDailyPaper.getCreateTime().getTime());
                        // sendPacketAndWait blocks this worker thread until a packet passes the
                        // filter, which is why the request runs off the UI thread.
                        ret = (Command) ServiceUtils.getServiceHandler(BusinessDailyLocationActivity.this).getConnection()
                                .sendPacketAndWait(command, new PacketFilter() {
                                    // Accepts only a Command whose id equals the sent command's
                                    // id, so other packets on the shared connection do not end the
                                    // wait.
                                    public boolean accept(Packet packet) {
                                        if (packet instanceof Command) {
                                            Command receivedCommand = (Command) packet;
                                            return receivedCommand.getId().equals(command.getId());
                                        }
                                        return false;
                                    }
                                });
                        // 2 = error response
                        if (ret.getCommandType() == 2) {
                            isGood = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isGood = false;
                } finally {
                    // Runs in finally, so the progress dialog is dismissed on success, on an error
                    // reply and on an exception, always before the result is parsed.
                    try {
                        if (imProgressDialog != null && imProgressDialog.isShowing()) {
                            imProgressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Parsing and any screen change happen only when no exception occurred and the
                    // reply was not the error type.
                    if (isGood == true) {
                        try {
                            // A null result or an empty item list leads to the else branch below,
                            // which shows the "无行程记录" toast.
                            GeoTraceInfo geoTraceInfo = GeoTraceInfoBuilder.geoTraceInfoFromResult(ret);
                            if (geoTraceInfo != null && geoTraceInfo.getTraceItems().size() > 0) {
                                List<GeoTraceItem> potintList = geoTraceInfo.getTraceItems();
                                final ArrayList<BusinessDailySubLocation> dailySubLocationArrayList = new ArrayList<BusinessDailySubLocation>();
                                // The first point seeds the first trip. Its start and end time are
                                // both that point's time, its name is the paper creator's, and its
                                // point list holds one copy of that point.
                                BusinessDailySubLocation businessDailySubLocation = new BusinessDailySubLocation();
                                businessDailySubLocation.setStartTime(potintList.get(0).getTraceTime());
                                businessDailySubLocation.setEndTime(potintList.get(0).getTraceTime());
                                businessDailySubLocation.setSubordinateName(businessDailyPaper.getCreateUserName());
                                ArrayList<GeoItemTrace> geoTranceList = new ArrayList<GeoItemTrace>();
                                GeoItemTrace geoItemTrace = new GeoItemTrace();
                                geoItemTrace.setAccuracy(potintList.get(0).getAccuracy());
                                geoItemTrace.setLatitude(potintList.get(0).getLatitude());
                                geoItemTrace.setLongitude(potintList.get(0).getLongitude());
                                geoItemTrace.setTraceSessionId(potintList.get(0).getTraceSessionId());
                                geoItemTrace.setTraceTime(potintList.get(0).getTraceTime());
                                geoTranceList.add(geoItemTrace);
                                businessDailySubLocation.setGeoTranceList(geoTranceList);
                                dailySubLocationArrayList.add(businessDailySubLocation);
                                // Each point is compared with the point just before it, not with
                                // the trip's first point. For example, sessions A, A, B, A give
                                // three trips: [A, A], [B], [A]. The same session id can therefore
                                // appear in more than one trip, and the result always holds at
                                // least one trip.
                                for (int i = 1; i < potintList.size(); i++) {
                                    GeoTraceItem geoTraceItem1 = potintList.get(i - 1);
                                    GeoTraceItem geoTraceItem2 = potintList.get(i);

                                    //相同的行程
                                    if (geoTraceItem1.getTraceSessionId().toString().equals(geoTraceItem2.getTraceSessionId().toString())) {
                                        GeoItemTrace geoItem = new GeoItemTrace();
                                        geoItem.setAccuracy(geoTraceItem2.getAccuracy());
                                        geoItem.setLatitude(geoTraceItem2.getLatitude());
                                        geoItem.setLongitude(geoTraceItem2.getLongitude());
                                        geoItem.setTraceSessionId(geoTraceItem2.getTraceSessionId());
                                        geoItem.setTraceTime(geoTraceItem2.getTraceTime());
                                        // Same session: a copy of the point is appended to the
                                        // last trip, and that trip's end time moves to this
                                        // point's time while its start time stays unchanged.
                                        dailySubLocationArrayList.get(dailySubLocationArrayList.size() - 1).getGeoTranceList().add(geoItem);
                                        dailySubLocationArrayList.get(dailySubLocationArrayList.size() - 1).setEndTime(geoTraceItem2.getTraceTime());
                                    }
                                    //不同的行程
                                    else {
                                        // Different session: a new trip starts and ends at this
                                        // point and holds a one-point list.
                                        BusinessDailySubLocation businessDailySubLocation1 = new BusinessDailySubLocation();
                                        businessDailySubLocation1.setStartTime(geoTraceItem2.getTraceTime());
                                        businessDailySubLocation1.setEndTime(geoTraceItem2.getTraceTime());
                                        businessDailySubLocation1.setSubordinateName(businessDailyPaper.getCreateUserName());
                                        ArrayList<GeoItemTrace> geoTranceList1 = new ArrayList<GeoItemTrace>();
                                        GeoItemTrace geoItemTrace1 = new GeoItemTrace();
                                        geoItemTrace1.setAccuracy(geoTraceItem2.getAccuracy());
                                        geoItemTrace1.setLatitude(geoTraceItem2.getLatitude());
                                        geoItemTrace1.setLongitude(geoTraceItem2.getLongitude());
                                        geoItemTrace1.setTraceSessionId(geoTraceItem2.getTraceSessionId());
                                        geoItemTrace1.setTraceTime(geoTraceItem2.getTraceTime());
                                        geoTranceList1.add(geoItemTrace1);
                                        businessDailySubLocation1.setGeoTranceList(geoTranceList1);
                                        dailySubLocationArrayList.add(businessDailySubLocation1);
                                    }
                                }
                                // The list, the adapter and activity navigation are handled in
                                // this posted Runnable on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (dailySubLocationArrayList.size() <= 0) {
                                                ToastUtil.showToast(BusinessDailyLocationActivity.this, 0, "无行程记录");
                                            } else if (dailySubLocationArrayList.size() == 1) {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("geoTranceList", dailySubLocationArrayList.get(0));
                                                Intent intent = new Intent(BusinessDailyLocationActivity.this, SingleGeoTraceActivity.class);
                                                intent.putExtras(bundle);
                                                intent.putExtra("name", dailySubLocationArrayList.get(0).getSubordinateName());
                                                intent.putExtra("imNumber", businessDailyPaper.getUserGlobalId());
                                                startActivity(intent);
                                                finish();
                                            }
                                            //列表
                                            else {
                                                // Two or more trips are appended to the shared list,
                                                // and the adapter is told to redraw.
                                                data.addAll(dailySubLocationArrayList);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(BusinessDailyLocationActivity.this, 0, "无行程记录");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }}
                }
            }
        };
        // As a daemon thread it does not keep the process alive on its own.
        loadThread.setDaemon(true);
        loadThread.start();
    }

    /**
     * 行程适配器
     */
    public class BusinessDailyLocationAdapter extends BaseAdapter {

        /**
         * Holds the list reference passed in the constructor, which is the activity's own data
         * list, so changes made there are what getCount and getView see.
         */
        private ArrayList<BusinessDailySubLocation> data;
        private Activity activity;

        public BusinessDailyLocationAdapter(Activity acivity, ArrayList<BusinessDailySubLocation> data) {
            this.data = data;
            this.activity = acivity;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public BusinessDailySubLocation getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; the passed-in convertView is replaced
            // rather than reused.
            convertView = activity.getLayoutInflater().inflate(R.layout.mysub_history_loc_item, parent, false);

            BusinessDailySubLocation location = data.get(position);

            TextView txtName = (TextView) convertView.findViewById(R.id.mysub_history_loc_item_name);
            TextView txtTime = (TextView) convertView.findViewById(R.id.mysub_history_loc_item_time);
            // Rows whose trip lacks a start or end time return the inflated layout with its
            // default texts.
            if (location != null && location.getStartTime() != null && location.getEndTime() != null) {

                txtName.setText(location.getSubordinateName());
                StringBuffer buffer = new StringBuffer();
                // Only the day-of-month field ("dd") of the two times is compared. Equal days give
                // the date from getTimeAndWeek("MM月dd日") followed by a range such as
                // "(09点05分—17点30分)".
                if (DateUtil.dateToString(location.getStartTime(), "dd").equals(DateUtil.dateToString(location.getEndTime(), "dd"))) {
                    buffer.append(DateUtil.getTimeAndWeek(location.getStartTime().getTime(), "MM月dd日"));
                    buffer.append("(").
                            append(DateUtil.dateToString(location.getStartTime(), "HH点mm分") + "—" + DateUtil.dateToString(location.getEndTime(), "HH点mm分")).
                            append(")");
                } else {
                    // Different days give two full stamps, for example "03月03 23点50分—03月04
                    // 00点10分".
                    buffer.append(DateUtil.dateToString(location.getStartTime(), "MM月dd HH点mm分"));
                    buffer.append("—").append(DateUtil.dateToString(location.getEndTime(), "MM月dd HH点mm分"));
                }
                txtTime.setText(buffer.toString());
            }
            return convertView;
        }
    }
}

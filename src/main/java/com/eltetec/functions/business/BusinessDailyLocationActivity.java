/*
 * Shows one business daily report's location trace as a list of trips for the report's creator.
 * onCreate reads the serialized BusinessDailyPaper from the intent, initView builds the title bar
 * and the list, and loadDate sends a command with the paper's user id and creation time. The
 * success callback splits the returned trace points into trips by session. On the UI thread it
 * then either opens SingleGeoTraceActivity straight away for a single trip or fills the shared
 * data list that the adapter renders. Tapping a row opens that same map screen for the chosen
 * trip.
 */
package com.eltetec.functions.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.res.R;
import com.eltetec.services.location.BusinessDailySubLocation;
import com.eltetec.services.location.GeoItemTrace;
import com.eltetec.services.location.GeoTraceInfo;
import com.eltetec.services.location.GeoTraceInfoBuilder;
import com.eltetec.services.location.GeoTraceItem;
import com.eltetec.services.location.SingleGeoTraceActivity;
import com.eltetec.utils.DateUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商务日报人员行程界面
 */
public class BusinessDailyLocationActivity extends BaseActivity {

    /**
     * Report passed in by the caller under the "businessDailyPaper" extra; its creator name, ids
     * and creation time feed the title, the request and every trip that is opened.
     */
    private BusinessDailyPaper businessDailyPaper = null;
    private ListView mListView;

    /**
     * Backing list shared by reference with mAdapter; it stays empty until loadDate finds more
     * than one trip.
     */
    private ArrayList<BusinessDailySubLocation> data;
    private BusinessDailyLocationAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from reading the extra, building views or sending the request is only
        // printed, and the screen stays as far as it got.
        try {
            if (!getIntent().hasExtra("businessDailyPaper")) {
                ToastUtil.showToast(this, 0,
                        getResources().getString(R.string.toast_hand_fail));
                finish();
            }
            businessDailyPaper = (BusinessDailyPaper) getIntent().getSerializableExtra("businessDailyPaper");
            // The layout must be set before initView, which looks up the title bar and list by id.
            setContentView(R.layout.activity_bus_daily_loc);
            initView();
            // Runs after initView because the success callback writes into data and mAdapter,
            // which initView creates.
            loadDate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is the creator name, then the creation date formatted by DateUtil.getTimeAndWeek
     * with "M月dd", then " 行程"; a null creation time throws here and is caught in onCreate.
     */
    private void initView() throws Exception {
        StringBuffer buffer = new StringBuffer();
        buffer.append(businessDailyPaper.getCreateUserName()).append(
                DateUtil.getTimeAndWeek(businessDailyPaper.getCreateTime().getTime(), "M月dd")).append(
                " 行程");
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(buffer.toString());
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.activity_mysub_history_loc_listView);
        // The adapter keeps this same instance, so a later addAll plus notifyDataSetChanged is
        // enough to show new rows.
        data = new ArrayList<BusinessDailySubLocation>();
        mAdapter = new BusinessDailyLocationAdapter(BusinessDailyLocationActivity.this, data);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These extras match the ones the single-trip branch in loadDate sends: the chosen
                // trip under "geoTranceList", the trip's name, and the report owner's global id as
                // "imNumber".
                Bundle bundle = new Bundle();
                bundle
                        .putSerializable("geoTranceList", data.get(position));
                Intent intent = new Intent(BusinessDailyLocationActivity.this, SingleGeoTraceActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("name", data.get(position)
                        .getSubordinateName());
                intent
                        .putExtra("imNumber", businessDailyPaper.getUserGlobalId());
                startActivity(intent);
            }
        });
    }

    private void loadDate() throws Exception {
        // The success callback may arrive off the UI thread, which is why every view change below
        // is posted with runOnUiThread.
        Invoke i = new Invoke(this);
        i.getEntCommandCall().commandInvoke(new AttributeInit() {
            @Override
            public void init(Command cmd) {
                // Slot 1 carries the report's user id and slot 2 its creation time in epoch
                // milliseconds.
                cmd.setCommandId(153);
                cmd.setStringAttribute(1,
                        businessDailyPaper.getUserId());
                cmd.setLongAttribute(2,
                        businessDailyPaper.getCreateTime().getTime());
            }
        }, new SuccessCallback<Command>() {
            @Override
            public void onResult(Command ret) {
                try {
                    // A null result or an empty point list shows the "no trip" toast and leaves
                    // the list empty.
                    GeoTraceInfo geoTraceInfo = GeoTraceInfoBuilder.geoTraceInfoFromResult(ret);
                    if (geoTraceInfo == null || geoTraceInfo.getTraceItems().size() <= 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.showToast(BusinessDailyLocationActivity.this,
                                        0, "无行程记录");
                            }
                        });
                    } else {
                        List<GeoTraceItem> potintList = geoTraceInfo.getTraceItems();
                        final ArrayList<BusinessDailySubLocation> dailySubLocationArrayList =
                            new ArrayList<BusinessDailySubLocation>();
                        // The first point always opens the first trip, with start and end both set
                        // to its time, so the loop can start at index 1 and compare each point
                        // with the one before it.
                        BusinessDailySubLocation location1 = new BusinessDailySubLocation();
                        location1.setStartTime(potintList.get(0).getTraceTime());
                        location1.setEndTime(potintList.get(0).getTraceTime());
                        location1.setSubordinateName(businessDailyPaper.getCreateUserName());
                        ArrayList<GeoItemTrace> geoTranceList = new ArrayList<GeoItemTrace>();
                        GeoItemTrace geoItemTrace = new GeoItemTrace();
                        geoItemTrace.setAccuracy(potintList.get(0).getAccuracy());
                        geoItemTrace.setLatitude(potintList.get(0).getLatitude());
                        geoItemTrace.setLongitude(potintList.get(0).getLongitude());
                        geoItemTrace.setTraceSessionId(potintList.get(0).getTraceSessionId());
                        geoItemTrace.setTraceTime(potintList.get(0).getTraceTime());
                        geoTranceList.add(geoItemTrace);
                        location1.setGeoTranceList(geoTranceList);
                        dailySubLocationArrayList.add(location1);
                        GeoItemTrace geoItem;
                        BusinessDailySubLocation businessDailySubLocation;
                        ArrayList<GeoItemTrace> geoList;
                        GeoItemTrace geoTrace;
                        // 相邻点属于同一定位会话时并入当前行程，否则开始新的行程
                        for (int i = 1; i < potintList.size(); i++) {
                            GeoTraceItem item1 = potintList.get(i - 1);
                            GeoTraceItem item2 = potintList.get(i);
                            // Session ids are compared by their toString text, and only
                            // neighbouring points are compared; for example, sessions A, A, B, A
                            // give three trips [A,A], [B], [A], because a session that returns
                            // after another one starts a fresh trip.
                            if (item1.getTraceSessionId().toString().equals(item2.getTraceSessionId().toString())) {
                                geoItem = new GeoItemTrace();
                                geoItem.setAccuracy(item2.getAccuracy());
                                geoItem.setLatitude(item2.getLatitude());
                                geoItem.setLongitude(item2.getLongitude());
                                geoItem.setTraceSessionId(item2.getTraceSessionId());
                                geoItem.setTraceTime(item2.getTraceTime());
                                // The trip being extended is always the last element of the list;
                                // appending the point and moving the end time makes each trip end
                                // at the time of its last merged point.
                                dailySubLocationArrayList.get(dailySubLocationArrayList.size() - 1).getGeoTranceList()
                                    .add(geoItem);
                                dailySubLocationArrayList.get(dailySubLocationArrayList.size() - 1).setEndTime(
                                    item2.getTraceTime());
                            } else {
                                // A change of session opens a new trip seeded from item2 alone,
                                // built the same way as location1, with the creator's name as its
                                // display name.
                                businessDailySubLocation = new BusinessDailySubLocation();
                                businessDailySubLocation.setStartTime(item2.getTraceTime());
                                businessDailySubLocation.setEndTime(item2.getTraceTime());
                                businessDailySubLocation.setSubordinateName(businessDailyPaper.getCreateUserName());
                                geoList = new ArrayList<GeoItemTrace>();
                                geoTrace = new GeoItemTrace();
                                geoTrace.setAccuracy(item2.getAccuracy());
                                geoTrace.setLatitude(item2.getLatitude());
                                geoTrace.setLongitude(item2.getLongitude());
                                geoTrace.setTraceSessionId(item2.getTraceSessionId());
                                geoTrace.setTraceTime(item2.getTraceTime());
                                geoList.add(geoTrace);
                                businessDailySubLocation.setGeoTranceList(geoList);
                                dailySubLocationArrayList.add(businessDailySubLocation);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (dailySubLocationArrayList.size() <= 0) {
                                        ToastUtil.showToast(BusinessDailyLocationActivity.this,
                                                0, "无行程记录");
                                    } else if (dailySubLocationArrayList.size() == 1) {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("geoTranceList", dailySubLocationArrayList
                                                .get(0));
                                        Intent intent = new Intent(BusinessDailyLocationActivity.this
                                                , SingleGeoTraceActivity.class);
                                        intent.putExtras(bundle);
                                        intent.putExtra("name", dailySubLocationArrayList.get(0)
                                                .getSubordinateName());
                                        intent.putExtra("imNumber", businessDailyPaper.getUserGlobalId());
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Two or more trips fill the shared list in their original
                                        // order, and notifyDataSetChanged redraws it.
                                        data.addAll(dailySubLocationArrayList);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Renders each trip as a row with its name and time range, reading the same list that the
     * activity fills.
     */
    public class BusinessDailyLocationAdapter extends BaseAdapter {
        private ArrayList<BusinessDailySubLocation> data;
        private Activity activity;

        public BusinessDailyLocationAdapter(Activity activity, ArrayList<BusinessDailySubLocation> data) {
            this.data = data;
            this.activity = activity;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = activity.getLayoutInflater().inflate(R.layout.mysub_history_loc_item, parent, false);
            BusinessDailySubLocation item = data.get(position);
            TextView txtName = (TextView) view.findViewById(R.id.mysub_history_loc_item_name);
            TextView txtTime = (TextView) view.findViewById(R.id.mysub_history_loc_item_time);
            // Rows whose trip or either of its times is null keep the layout's default texts.
            if (item != null && item.getStartTime() != null && item.getEndTime() != null) {
                txtName.setText(item.getSubordinateName());
                StringBuffer time = new StringBuffer();
                // Only the two-digit day-of-month texts are compared. When they match, one date
                // with its week is shown plus an hour range, e.g. 09:05 to 17:30 gives the date
                // followed by "(09点05分—17点30分)". Otherwise each end shows its own month, day and
                // time.
                if (DateUtil.dateToString(item.getStartTime(), "dd").equals(
                        DateUtil.dateToString(item.getEndTime(), "dd"))) {
                    time.append(DateUtil.getTimeAndWeek(item.getStartTime().getTime(), "MM月dd日"));
                    time.append("(").append(
                            DateUtil.dateToString(item.getStartTime(), "HH点mm分") + "—" +
                                    DateUtil.dateToString(item.getEndTime(), "HH点mm分")).append(")");
                } else {
                    time.append(DateUtil.dateToString(item.getStartTime(), "MM月dd HH点mm分"));
                    time.append("—").append(DateUtil.dateToString(item.getEndTime(), "MM月dd HH点mm分"));
                }
                txtTime.setText(time.toString());
            }
            return view;
        }
    }

}

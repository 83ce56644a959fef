/*
 * Shows a paged list of location trace sessions that are requested from the server under the name
 * "getGeoTraceSessions", and lets the user narrow the list to one team member. onCreate sets up
 * the views and loads the list with empty parameters. The search button opens
 * MyTeamMemberActivity, and its result reloads the list with either empty parameters or a userId
 * parameter. Each load builds a new list, handler and adapter: the handler appends parsed server
 * rows to that list and the adapter reads rows from it by position.
 */
package com.bradatro.oa.im.imlocationmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.MyTeamMemberActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.model.MySubLocation;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;
import com.bradatro.platform.service.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史轨迹
 */
public class MySubHistoryLocActivity extends BaseActivity {

    /**
     * Request code for the member picker; onActivityResult acts only on results that carry this
     * code.
     */
    public final static int GET_MEMBER = 0x0B;
    private MySubHistoryLocAdapter mySubHistoryLocAdapter;
    private ListView mListView;
    private ArrayList<MySubLocation> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysubhistory_loc);
        initView();
        JSONObject params = new JSONObject();
        loadDate(params);
    }

    /**
     * Needs mListView, so it must run after initView; each call replaces the adapter and its
     * listeners, discarding rows loaded earlier.
     */
    private void loadDate(JSONObject params) {
        final ArrayList<MySubLocation> pageData = new ArrayList<>();
        DbSynchronizeHandler mSynchronizeHandler = new DbSynchronizeHandler() {
            // Server rows are appended to the list this call gave its adapter, which the adapter
            // reads by position.
            @Override
            public void synchronizeObject(JSONArray data) {
                try {
                    // A null parse result adds nothing, and a parse exception is printed, leaving
                    // the list unchanged for that page.
                    ArrayList<MySubLocation> mDatas = JsonAnalysis.getMySubHisLoction(data);
                    if (mDatas != null) {
                        for (MySubLocation mySubLocation : mDatas) {
                            pageData.add(mySubLocation);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public JSONArray getLocalData(Activity context, JSONObject params, int start, int items) {
                return new JSONArray();
            }
        };
        // The field now refers to the list that the new handler fills.
        data = pageData;
        mySubHistoryLocAdapter = new MySubHistoryLocAdapter(MySubHistoryLocActivity.this, data, mListView, mSynchronizeHandler, "getGeoTraceSessions", params);
        mListView.setAdapter(mySubHistoryLocAdapter);
        // The adapter is also registered for scroll and item-click events, so it opens the trace
        // that was tapped.
        mListView.setOnScrollListener(mySubHistoryLocAdapter);
        mListView.setOnItemClickListener(mySubHistoryLocAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled result or any other request code is ignored.
            if (requestCode == GET_MEMBER && resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("userId")) {
                    String imNumber = data.getStringExtra("userId");
                    // The value "default" reloads with empty parameters, which gives the same
                    // request as onCreate makes.
                    if (imNumber.equals("default")) {
                        JSONObject params = new JSONObject();
                        loadDate(params);
                    } else {
                        // Any other value becomes the userId key in the request parameters.
                        JSONObject params = JsonHelper.toJsonObject("userId", imNumber);
                        loadDate(params);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the title, the search button and the back button, then looks up mListView, which
     * loadDate depends on.
     */
    private void initView() {
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText(this.getResources().getString(R.string.all_location));
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("搜索");
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySubHistoryLocActivity.this, MyTeamMemberActivity.class);
                //需要从回调中获取返回的结果
                MySubHistoryLocActivity.this.startActivityForResult(intent, GET_MEMBER);
            }
        });
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySubHistoryLocActivity.this.finish();
            }
        });
        mListView = (ListView) this.findViewById(R.id.activity_mysub_history_loc_listView);
    }
}

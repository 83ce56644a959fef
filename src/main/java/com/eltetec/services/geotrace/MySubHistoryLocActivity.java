/*
 * Shows a paged list of dated trace groups fetched with the team geo-trace sessions command.
 * onCreate decides whether the viewer is looking at their own trace, meaning the intent's imNumber
 * equals their own number. In that case it requests only their records, filtered by userId.
 * Otherwise it requests all records and adds a search button that opens MyTeamMemberActivity. The
 * member picked there returns through onActivityResult, and the list is reloaded with that
 * member's filter.
 */
package com.eltetec.services.geotrace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.eltetec.res.R;
import com.eltetec.services.location.TraceDateItem;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySubHistoryLocActivity extends BaseActivity {
    /**
     * Request code for the member picker, matched again in onActivityResult.
     */
    public static final int GET_MEMBER = 11;

    private ListView mListView;
    private MySubHistoryLocAdapter mySubHistoryLocAdapter;
    private ArrayList<TraceDateItem> data;
    /**
     * True only when the launching intent carries an imNumber equal to the user's own number.
     */
    private boolean myTrace = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysubhistory_loc1);

        myTrace = getIntent().hasExtra("imNumber")&&getIntent().getStringExtra("imNumber").equals(application.getContactService().getMyImNumber());
        // initView has to run before loadDate because it assigns mListView, which loadDate uses.
        initView();
        if (myTrace) {
            loadDate(JsonUtil.toJsonObject("userId",application.getContactService().getMyImNumber()));
        } else {
            loadDate(new JSONObject());
        }
    }

    /**
     * Each call builds a new list and a new adapter, so reloading with other parameters replaces
     * the previous results instead of adding to them.
     */
    private void loadDate(JSONObject parms) {
        final ArrayList<TraceDateItem> pageData = new ArrayList<TraceDateItem>();
        // synchronizeObject appends the parsed items to pageData, and a parse error only prints,
        // so that page adds nothing. getLocalData returns an empty array, so no local data is
        // shown.
        DbSynchronizeHandler handler = new DbSynchronizeHandler() {
            @Override
            public void synchronizeObject(JSONArray jsonArray) {
                try {
                    List<TraceDateItem> list = JsonUtil.getMySubHisLoction(jsonArray);
                    if (list != null) {
                        for (TraceDateItem item : list) {
                            pageData.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public JSONArray getLocalData(Activity activity, JSONObject params,
                                          int beginOffset, int pageSize) {
                return new JSONArray();
            }
        };

        // The activity, the handler and the adapter share this list instance, so items the handler
        // adds are the ones the adapter renders.
        data = pageData;

        mySubHistoryLocAdapter = new MySubHistoryLocAdapter(this, data, mListView, handler, CmdUrl.getGeoTraceSessionsTeam, parms);
        mySubHistoryLocAdapter.setPreFetchSize(6);
        mListView.setAdapter(mySubHistoryLocAdapter);
        // The adapter also serves as the scroll listener and the item-click listener.
        mListView.setOnScrollListener(mySubHistoryLocAdapter);
        mListView.setOnItemClickListener(mySubHistoryLocAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case GET_MEMBER:
                    if (resultCode == RESULT_OK && data != null && data.hasExtra("userId")) {
                        String userId = data.getStringExtra("userId");
                        // The ALL_MEMBER choice means no filter, so it sends empty parameters, as
                        // the initial team load does.
                        if (userId.equals(MyTeamMemberActivity.ALL_MEMBER)) {
                           loadDate(new JSONObject());
                        } else {
                            JSONObject parms = JsonUtil.toJsonObject("userId",userId);
                            loadDate(parms);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // When viewing one's own trace only the title is shown; otherwise a search button opens
        // the member picker.
        if (myTrace) {
            initTopView(getResources().getString(
                    R.string.all_location));
        } else {
            initTopView(getResources().getString(
                    R.string.all_location), "搜索", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MySubHistoryLocActivity.this, MyTeamMemberActivity.class);
                    startActivityForResult(intent, GET_MEMBER);
                }
            });
        }
        mListView = (ListView) findViewById(R.id.activity_mysub_history_loc_listView);
    }
}

/*
 * Shows the user's memo records in a swipe-to-refresh list with a search box and a menu for
 * creating new records of several kinds. onCreate must run initView before load, because load
 * wires the adapter into the recycler view that initView finds, and search needs both the adapter
 * and the edit text. search clears the shared mData list and asks the adapter for an offline or
 * online search depending on the IM connection. The adapter reports back through the handler,
 * which fills mData and toggles the empty-state text. Each child screen is started with REF_VIEW,
 * and a RESULT_OK from it reruns the search.
 */
package com.eltetec.functions.recordtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.activitys.GxZoneAddMessageInputLinkActivity;
import com.eltetec.entity.PlanRemind;
import com.eltetec.entity.RecordTime;
import com.eltetec.functions.recordtime.viewtemplate.FileViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.ImageViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.LinkViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.TextViewTemplate;
import com.eltetec.functions.recordtime.viewtemplate.VoiceViewTemplate;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.DividerGridItemDecoration;
import com.eltetec.widgets.ImageTextBaseDialog;
import com.eltetec.widgets.activitys.BaseActivity;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.FreeTipsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeTipsListActivity extends BaseActivity implements  SwipeRefreshLayout.OnRefreshListener{

    private EditText mEditText;

    /**
     * Request code for the child screens started here; FreeTipsSendSelectDialog uses the same
     * literal 1001.
     */
    public static final int REF_VIEW = 1001;
    /**
     * Rows shown by the adapter; this same list object is handed to FreeTipsAdapter, so search
     * clears it and synchronizeObject appends to it instead of replacing it.
     */
    private List<RecordTime> mData = new ArrayList<RecordTime>();
    private SwipeRefreshLayout refreshLayout;
    private TextView descTv;
    private RecyclerView recyclerView;
    private FreeTipsAdapter freeTipsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout filesLin;


    /**
     * Row templates passed to the adapter; FreeTipsViewTemplateList maps a record to the index of
     * the first template whose accept returns true, so array order decides precedence when several
     * accept.
     */
    private FreeTipsViewTemplate[] itemViewTemplateList = { new TextViewTemplate(), new ImageViewTemplate(),new VoiceViewTemplate(),new FileViewTemplate(),new LinkViewTemplate() };

    /**
     * Callbacks through which the adapter reads the local store and hands back fetched records;
     * synchronizeObject relies on freeTipsAdapter having been set by load.
     */
    private DbSynchronizeHandler handler = new DbSynchronizeHandler() {

        @Override
        public JSONArray getLocalData(Activity context, JSONObject params,int start,int limit) {
            String where = null;
            Object[] values = null;

            // With a query, a record matches when its CONTENT contains the text or is empty; for
            // the query "tea" the values are {"%tea%", ""}. Without params or a query key, where
            // and values stay null.
            if (params != null && params.has("query")) {
                where = "(CONTENT like ? OR CONTENT=? )";
                try {
                    values = new Object[] { "%" + params.getString("query") + "%","" };
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The spinner is stopped here too, so a load served from the local store also ends the
            // swipe animation.
            if(refreshLayout!=null){
                refreshLayout.setRefreshing(false);
            }
            return RecordTimeService.getInstance(FreeTipsListActivity.this).getRecordJsonArr(where, values,start,limit);
        }

        // Each fetched JSON object is parsed, stored locally and, when it carries a reminder, has
        // its reminder updated; entries that parse to null are skipped. An exception stops the
        // loop, keeps items already stored locally, and appends none of this batch to mData.
        @Override
        public void synchronizeObject(JSONArray array) {
            try {
                ArrayList<RecordTime> list=new ArrayList<>();
                RecordTimeService recordTimeService = RecordTimeService.getInstance(FreeTipsListActivity.this);
                for (int i = 0; i < array.length(); i++) {
                    RecordTime recordTime = JsonUtil.getItemRecord(array.getJSONObject(i));
                    if (recordTime != null) {
                        list.add(recordTime);
                        recordTimeService.setLocal(recordTime);
                        if(recordTime.getRemind()){
                            PlanRemind.updateRemind2RecordTime(recordTime,FreeTipsListActivity.this);

                        }
                    }
                }
                // Appending keeps the list object the adapter holds, so it sees the new rows
                // through its own reference.
                mData.addAll(list);
                // For an online search the whole batch is saved once more after the per-item
                // setLocal calls above.
                if(freeTipsAdapter.isOnLineSearch()){
                    RecordTimeService.getInstance(FreeTipsListActivity.this).saveRecordTimes(list);
                }
                // The empty-state text shows only when mData is still empty after this batch, for
                // example when search cleared it and the batch held no valid records.
                if(mData.size()==0){
                    descTv.setVisibility(View.VISIBLE);
                }else{
                    descTv.setVisibility(View.GONE);
                }
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };

    /**
     * Clearing mData first keeps rows of an earlier query from mixing with the new results, which
     * arrive through synchronizeObject. Needs freeTipsAdapter from load and mEditText from
     * initView.
     */
    public void search() {

        mData.clear();
        String name =mEditText.getText().toString();
        // searchOffLine is chosen when the IM service reports no connection; otherwise
        // searchOnLine runs with the same text.
        if(!application.getImService().isConnected()){
            freeTipsAdapter.searchOffLine(name);
        }else {
            freeTipsAdapter.searchOnLine(name);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordtime_1);
        // The click listener passed to initTopView opens the memo screen with REF_VIEW, so a
        // RESULT_OK reply refreshes the list.
        initTopView(getResources().getString(R.string.record_time), getResources().getString(R.string.memo), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FreeTipsListActivity.this, RecordTimeMemoActivity.class), REF_VIEW);
            }
        });

        // initView must come first: load uses the recycler view, and the search at its end reads
        // the edit text that initView looks up.
        initView();
        load();
    }

    private void load() {

        // Each scroll is forwarded to the adapter's onScrolled; the state-change override only
        // calls super.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                freeTipsAdapter.onScrolled(recyclerView, dx, dy);
            }
        });

        linearLayoutManager = new LinearLayoutManager(FreeTipsListActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(FreeTipsListActivity.this));
        // refreshListener is already non-null here even though it is declared further down,
        // because field initializers run before onCreate.
        freeTipsAdapter = new FreeTipsAdapter(FreeTipsListActivity.this,linearLayoutManager, handler, CmdUrl.findFreeTips, new JSONObject(),
                mData, itemViewTemplateList, refreshListener);
        freeTipsAdapter.setWork(false);
        recyclerView.setAdapter(freeTipsAdapter);
        // The first search runs only after the adapter is attached, since search calls into
        // freeTipsAdapter.
        search();

    }

    /**
     * Lets the adapter, which receives this listener in load, trigger a fresh search.
     */
    private PriorityListener refreshListener = new PriorityListener() {

        @Override
        public void refreshPriorityUI() {
            search();

        }
    };

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        descTv=(TextView)findViewById(R.id.desc_tv);

        mEditText = (EditText) findViewById(R.id.syrenia_search_box_input);
        mEditText.setHint("  搜索历史记录");
        ImageView search = (ImageView) findViewById(R.id.syrenia_search_box_img);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                search();
            }
        });
        // The bo_lin view opens the menu of record kinds to create.
        findViewById(R.id.bo_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog();
            }
        });
        recyclerView= (RecyclerView) findViewById(R.id.recycler);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK reply to REF_VIEW reruns the search; a cancelled child screen leaves
        // the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REF_VIEW:
                    try {
                        // The catch keeps a failing search from escaping the result callback.
                        search();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Builds one menu item per record kind; each starts its screen with REF_VIEW so a saved record
     * refreshes the list on return.
     */
    private void moreDialog(){

        List<ImageTextBaseDialog.Item> items=new ArrayList<ImageTextBaseDialog.Item>();

        items.add(new ImageTextBaseDialog.Item(getString(R.string.add_memo),R.drawable.memo_remind,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FreeTipsListActivity.this, RecordTimeRemindActivity.class), REF_VIEW);
            }
        }));

        // Camera and photo both open RecordTimePhotoActivity; only this item sets the camera_type
        // extra to true.
        items.add(new ImageTextBaseDialog.Item("拍照",R.drawable.expand_chat_ways_camera,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FreeTipsListActivity.this, RecordTimePhotoActivity.class);
                intent.putExtra("camera_type", true);
                startActivityForResult(intent, REF_VIEW);
            }
        }));

        items.add(new ImageTextBaseDialog.Item("文本",R.drawable.recordtime_txt,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FreeTipsListActivity.this, RecordTimeTxtActivity.class), REF_VIEW);
            }
        }));

        items.add(new ImageTextBaseDialog.Item("录音",R.drawable.voice,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FreeTipsListActivity.this, RecordTimeVoiceActivity.class), REF_VIEW);
            }
        }));

        items.add(new ImageTextBaseDialog.Item("照片",R.drawable.expand_chat_ways_photo,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FreeTipsListActivity.this,RecordTimePhotoActivity.class), REF_VIEW);
            }
        }));

        items.add(new ImageTextBaseDialog.Item("文件",R.drawable.expand_chat_ways_file,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FreeTipsListActivity.this, RecordTimeFileActivity.class), REF_VIEW);
            }
        }));

        items.add(new ImageTextBaseDialog.Item("链接",R.drawable.expand_chat_ways_link,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The link screen belongs to the chat zone package, and the sendType extra
                // "freeTips" marks this use of it.
                Intent intent1 = new Intent(FreeTipsListActivity.this, GxZoneAddMessageInputLinkActivity.class);
                intent1.putExtra("sendType","freeTips");
                startActivityForResult(intent1,REF_VIEW);
            }
        }));

        new ImageTextBaseDialog(FreeTipsListActivity.this,4) .createItems(items).showN();

    }

    /**
     * A swipe reruns the search; the spinner is stopped in the handler callbacks.
     */
    @Override
    public void onRefresh() {
        search();
    }


}

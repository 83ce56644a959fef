/*
 * Shows the tasks assigned to subordinates. onCreate sets the shared list layout, sets up the
 * header, then builds a handler and a DepartTaskAdapter over one shared ArrayList of
 * OaTaskPrincipal. The handler parses each JSON array it receives into task records and appends
 * them to that list, and the adapter draws rows from the same list. The adapter is given its
 * command string and empty params and also acts as the scroll and item-click listener.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.OaTaskPrincipal;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的下属任务
 *
 */
public class DepartTaskActivity extends BaseActivity implements IOaInterface {

    //列表
    private ListView mListView;

    //数据加载适配器
    private DepartTaskAdapter mAdapter;

    //数据源
    private ArrayList<OaTaskPrincipal> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header views and list are looked up in this layout, so it is set before initTopView
        // and loadDate.
        this.setContentView(R.layout.activity_public_list);
        initTopView();
        loadDate();
    }

    private void loadDate() {
        try {
            // The data field is read when the handler runs, so it fills the list assigned below.
            DbSynchronizeHandler handler = new DbSynchronizeHandler() {

                @Override
                public void synchronizeObject(JSONArray jsonArr) {
                    try {
                        ArrayList<OaTaskPrincipal> list = JsonAnalysis.getPrinciplaTask(jsonArr);
                        // New records are added after existing ones. A parse failure adds nothing
                        // from that batch and is only printed.
                        data.addAll(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
                    // No local rows: an empty array is returned whatever params, start and limit
                    // are.
                    return new JSONArray();
                }
            };
            // Must be assigned before the adapter is built, since the adapter keeps this reference
            // and would not see a list assigned later.
            data=new ArrayList<>();
            mListView=(ListView)findViewById(R.id.listView);
            mAdapter=new DepartTaskAdapter(DepartTaskActivity.this, data, mListView, handler, "getSubordinateTasks", new JSONObject());
            mListView.setAdapter(mAdapter);
            // The adapter handles scroll events and row clicks itself.
            mListView.setOnScrollListener(mAdapter);
            mListView.setOnItemClickListener(mAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化头部
     */
    private void initTopView(){
        ImageView headerLeftButtonImage =(ImageView)findViewById(R.id.syrenia_topview_backimg);
        headerLeftButtonImage.setOnClickListener(new View.OnClickListener() {		//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headerRightButton = (TextView)findViewById(R.id.syrenia_topview_btnOk);
        // Hides the right-hand header button.
        headerRightButton.setVisibility(View.GONE);
        TextView headerTitleText=(TextView)findViewById(R.id.syrenia_topview_title);
        headerTitleText.setText(getResources().getString(R.string.depart_task));
    }

}

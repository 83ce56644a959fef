/*
 * Shows a list of subordinates' sign records. onCreate sets the shared list layout, sets up the
 * header, then builds a handler and a DepartSignAdapter that share one ArrayList. The handler
 * parses each JSON array it is handed into ImSign records and appends them to that list, and the
 * adapter reads the same list when drawing rows. The adapter is given the command string and empty
 * params, and it also serves as the list's scroll and item-click listener.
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
import com.bradatro.oa.provider.ImSign;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下属签到
 *
 */
public class DepartSignActivity extends BaseActivity implements IOaInterface {

    //列表
    private ListView mListView;

    //数据加载适配器
    private DepartSignAdapter mAdapter;

    //数据源
    private ArrayList<ImSign> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header views and the list are looked up in this layout, so it has to be set before
        // initTopView and loadDate run.
        this.setContentView(R.layout.activity_public_list);
        initTopView();
        loadDate();
    }

    private void loadDate() {
        try {
            // The handler reads the data field when it is called, not when it is created, so it
            // fills the list assigned below.
            DbSynchronizeHandler handler = new DbSynchronizeHandler() {

                @Override
                public void synchronizeObject(JSONArray jsonArr) {
                    try {
                        ArrayList<ImSign> list = JsonAnalysis.getSubSign(jsonArr);
                        // Appends rather than replaces, so each batch lands after the rows already
                        // held. A parse failure adds nothing from that batch.
                        data.addAll(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
                    // Supplies no local rows: an empty array is returned whatever params, start
                    // and limit are.
                    return new JSONArray();
                }
            };
            // The list must exist before the adapter is built, because the adapter keeps this
            // reference. Assigning a new list to the field later would leave the adapter reading
            // the old one.
            data=new ArrayList<>();
            mListView=(ListView)findViewById(R.id.listView);
            mAdapter=new DepartSignAdapter(DepartSignActivity.this, data, mListView, handler, "getSubordinateSigns", new JSONObject());
            mListView.setAdapter(mAdapter);
            // The adapter handles scrolling and row clicks itself.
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
        headerTitleText.setText(getResources().getString(R.string.depart_sign));
    }

}

/*
 * Shows subordinates' sign-in and sign-out records. onCreate sets the shared list layout, sets up
 * the header, then creates a handler and a DepartSignInOutAdapter over one shared ArrayList of
 * Sign. The handler turns each element of a JSON array it receives into a Sign and appends it, and
 * the adapter reads the same list to draw rows. The adapter gets its command string and empty
 * params and also listens for scrolls and row clicks.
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
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.adapter.DbSynchronizeHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下属签到签退
 *
 */
public class DepartSignSignInOutActivity extends BaseActivity implements IOaInterface {

    //列表
    private ListView mListView;
    //数据加载适配器
    private DepartSignInOutAdapter mAdapter;
    //数据源
    private ArrayList<Sign> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: the header views and the list are found in this layout.
        this.setContentView(R.layout.activity_public_list);
        initTopView();
        loadDate();
    }

    private void loadDate() {
        try {
            // The handler reads the data field when called, so it appends to the list assigned
            // below.
            DbSynchronizeHandler handler = new DbSynchronizeHandler() {

                @Override
                public void synchronizeObject(JSONArray jsonArray) {
                    try {
                        // Each element is parsed on its own and appended in order. An exception
                        // stops the loop, so elements already added stay and the later ones in
                        // that array are not added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            data.add(JsonAnalysis.getSign(jsonArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public JSONArray getLocalData(Activity activity, JSONObject params, int start, int limit) {
                    // No local rows are offered; an empty array is returned for any params, start
                    // and limit.
                    return new JSONArray();
                }
            };
            // Created before the adapter because the adapter keeps this exact list; a new list
            // assigned later would not be seen by it.
            data=new ArrayList<>();
            mListView=(ListView)findViewById(R.id.listView);
            mAdapter=new DepartSignInOutAdapter(DepartSignSignInOutActivity.this, data, mListView, handler, "getSubordinatePersonSigns", new JSONObject());
            mListView.setAdapter(mAdapter);
            // The adapter handles both scroll events and row clicks.
            mListView.setOnScrollListener(mAdapter);
            mListView.setOnItemClickListener(mAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 头部重置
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
        // Hides the unused right-hand header button.
        headerRightButton.setVisibility(View.GONE);
        TextView headerTitleText=(TextView)findViewById(R.id.syrenia_topview_title);
        headerTitleText.setText(getResources().getString(R.string.depart_sign_inout));
    }

}

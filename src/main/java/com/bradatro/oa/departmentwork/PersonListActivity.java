/*
 * Lists every user returned by the "getAllUsers" service and opens a work information screen for
 * the tapped user. onCreate inflates the layout, keeps the application object, builds the views
 * with an empty list and adapter, then calls loadUsers. On success loadUsers points mData at the
 * parsed, sorted list and installs a new adapter over it; the click listener reads mData by
 * position, so rows and clicks line up while the field and the adapter are replaced together. Rows
 * of invalid accounts are drawn in red with their state name.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.SyreniaUser;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class PersonListActivity extends BaseActivity implements IOaInterface {
    private static final int RE_LOAD_CUSTOMER = 2001;
    private EditText mEditTextCliet;
    private ListView mListView;
    private ListView mClientListView;
    private static OaApplication mApp;
    private AllUserAdapter mAdapter;
    /**
     * Starts as an empty list in initView and is repointed to a new list by loadUsers; the click
     * listener reads through this field, so it uses whatever list the field holds when tapped.
     */
    private ArrayList<SyreniaUser> mData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_allusers);
        mApp = (OaApplication) this.getApplication();
        initView();
        loadUsers();

    }

    private void loadUsers(){
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // The service is called with no parameters; the loading string is shown as the progress
        // message.
        serviceInvokers.invoke(this, "getAllUsers", (JSONObject)null,
                this.getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            // Clearing empties the list the current adapter holds before the field
                            // is pointed at the list JsonAnalysis returns.
                            if(mData != null) {
                                mData.clear();
                            }
                            mData = JsonAnalysis.getSyreniaUserList(ret);
                            // The sort uses SyreniaUser's natural ordering, so SyreniaUser must be
                            // Comparable or this throws and the list keeps its old contents.
                            Collections.sort(mData);
                            // A new adapter is needed rather than notifyDataSetChanged, because
                            // mData now refers to a different list from the one the old adapter
                            // holds, and notifying it would only show the cleared list.
                            mAdapter = new AllUserAdapter(PersonListActivity.this, mData);
                            mListView.setAdapter(mAdapter);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // Failure is only logged, so the list keeps what it showed before, which
                        // on the first load is nothing.
                        Log.d("Error", e.toString());
                    }
                });
    }

    private  void initView(){
        ((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonListActivity.this.finish();
                    }
                }
        );
        ((TextView)findViewById(R.id.syrenia_topview_title)).setText("员工账户");
        ((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.activity_allusers_listView);
        // The position indexes mData, which is the list the current adapter shows.
        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try{
                            Intent intent=new Intent(PersonListActivity.this,PersonWorkInfoFragmentActivity.class);
                            Bundle bundle=new Bundle();
                            // The user is passed whole as a Serializable under "syreniaUser", which
                            // PersonWorkInfoFragmentActivity reads back as the title.
                            bundle.putSerializable("syreniaUser",mData.get(position));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
        );
        // An empty list and adapter are set up front so the ListView has an adapter reporting zero
        // rows until the response arrives.
        mData = new ArrayList<SyreniaUser>();
        mAdapter = new AllUserAdapter(this, mData);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Keeps its own reference to the list passed in; loadUsers replaces that list with a new
     * adapter rather than changing it in place.
     */
    public class AllUserAdapter extends BaseAdapter {
        private ArrayList<SyreniaUser> mData;
        private LayoutInflater mInflater;
        private Activity activity;
        public AllUserAdapter(Activity activity, ArrayList<SyreniaUser> mData) {
            mInflater = LayoutInflater.from(activity);
            this.mData = mData;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public SyreniaUser getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final SyreniaUser item = mData.get(position);
            RecentViewHold holder = null;

            // On first use the row is inflated and its child views stored in a holder tag;
            // recycled rows take the holder from the tag.
            if(convertView == null) {
                holder = new RecentViewHold();
                convertView = mInflater.inflate(R.layout.alluser_listview_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.adapter_alluser_item_name);
                holder.state = (TextView) convertView.findViewById(R.id.adapter_alluser_item_state);
                holder.departement = (TextView) convertView.findViewById(R.id.adapter_alluser_item_dep);
                holder.icon=(ImageView)convertView.findViewById(R.id.adapter_alluser_item_icon);
                convertView.setTag(holder);
            } else  {
                holder = (RecentViewHold)convertView.getTag();
            }

            // 读取头像
            try {
                // The avatar is looked up by the user's globalId into the row's ImageView.
                IconLoader.getInstace(activity).RequestIcon(activity,item.globalId,holder.icon);
                // 读取名称
                StringBuffer buffer=new StringBuffer();
                if(!TextUtils.isEmpty(item.name))
                    buffer.append(item.name);;
                if(!TextUtils.isEmpty(item.mobile))
                    buffer.append("(").append(item.mobile).append(")");
                holder.name.setText(buffer.toString());
                holder.departement.setText(item.organizationName);
                // Colors are set in both branches because a recycled row may still carry red from
                // an invalid user; valid users reset it to black and clear the state text.
                if (item.valid) {
                    holder.state.setText("");
                    holder.name.setTextColor(Color.BLACK);
                    holder.state.setTextColor(Color.BLACK);
                } else {
                    holder.state.setText(item.stateName);
                    holder.name.setTextColor(Color.RED);
                    holder.state.setTextColor(Color.RED);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views for reuse by getView.
     */
    static class RecentViewHold {
        TextView name;
        TextView state;
        TextView departement;
        ImageView icon;
    }
}

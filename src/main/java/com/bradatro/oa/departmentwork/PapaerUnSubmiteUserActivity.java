/*
 * Shows a list of colleagues returned by a service call whose endpoint and parameters come from
 * the launching intent, and opens a chat with whichever one is tapped. onCreate checks that both
 * the PARMS and TITLE extras are present, inflates the layout and calls initView. initView wires
 * the top bar, binds the adapter to the shared data list and then calls loadData. loadData parses
 * the PARMS JSON, sends it to the service named by its "url" key, and on success appends rows to
 * the same list the adapter holds before notifying it.
 */
package com.bradatro.oa.departmentwork;

import android.app.Activity;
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
import com.bradatro.oa.im.imactivity.ChatActivity;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.im.improvider.ImUnifyColleague;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PapaerUnSubmiteUserActivity extends BaseActivity implements  IOaInterface {
    /**
     * Intent extra key for a JSON object string; its "url" field names the service to call, and
     * the whole object is also sent as the request parameters.
     */
    public static final String PARMS="parms";
    /**
     * Intent extra key for the text shown as the top bar title.
     */
    public static final String TITLE="title";

    /**
     * Backing list shared by reference with mAdapter; loadData appends to it and the item click
     * listener reads it by position, so both see the same rows.
     */
    private ArrayList<ImUnifyColleague>data;
    private UnSubmiteUserAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both extras are required, since loadData parses PARMS and initView shows TITLE; when
            // either is missing a failure toast is shown and finish is requested.
            if(!getIntent().hasExtra(PARMS)||!getIntent().hasExtra(TITLE)){
                ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
                this.finish();
            }

            setContentView(R.layout.activity_unsubmite_paper_users);

            initView();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * The adapter must exist before loadData runs, because the success callback calls
     * mAdapter.notifyDataSetChanged.
     */
    private  void  initView()throws  Exception{
        ((ImageView)findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PapaerUnSubmiteUserActivity.this.finish();
                    }
                }
        );
        ((TextView)findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.syrenia_topview_title)).setText(getIntent().getStringExtra(TITLE));

        ListView mListView=(ListView)this.findViewById(R.id.listView);
        data=new ArrayList<ImUnifyColleague>();
        mAdapter=new UnSubmiteUserAdapter(this,data);
        mListView.setAdapter(mAdapter);
        // The position indexes data directly, which matches the rows because the adapter shows
        // data in the same order with nothing added before it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PapaerUnSubmiteUserActivity.this,ChatActivity.class);
                // The chat is addressed by the IM number that loadData took from "userGlobalId".
                intent.putExtra("msgOwn",data.get(position).getImNumber());
                startActivity(intent);
            }
        });
        loadData();

    }
    private  void  loadData()throws  Exception{
        // JSONObject's constructor throws JSONException if the extra is not JSON object text, and
        // getString("url") throws if the key is absent; either exception propagates to onCreate's
        // catch.
        JSONObject parms=new JSONObject(getIntent().getStringExtra(PARMS));
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // The loading string is passed as the progress message while the request runs.
        serviceInvokers.invoke(this,parms.getString("url"), parms,
                getResources().getString(R.string.loading),
                new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            // getBoolean throws if "success" is missing, which lands in the catch;
                            // when it is false nothing is added and the list stays empty.
                            boolean succ=ret.getBoolean("success");
                            if(succ){
                                JSONArray arr=ret.getJSONArray("messages");
                                // Each entry needs "userName", "userGlobalId" and "orgName";
                                // getString throws on a missing key, which stops the loop at that
                                // entry.
                                for(int i=0;i<arr.length();i++){
                                    JSONObject jsonObject=arr.getJSONObject(i);
                                    ImUnifyColleague item=new ImUnifyColleague();
                                    item.setName(jsonObject.getString("userName"));
                                    item.setImNumber(jsonObject.getString("userGlobalId"));
                                    item.setDepartment(jsonObject.getString("orgName"));
                                    // Entries with an empty name or IM number are dropped, e.g. of
                                    // three entries where one has an empty "userGlobalId", two
                                    // rows are added.
                                    if (!TextUtils.isEmpty(item.getName())&&!TextUtils.isEmpty(item.getImNumber()))
                                        data.add(item);

                                }
                                // Called once after the whole array is read; after a failure
                                // partway through, the catch below notifies so the earlier rows
                                // are shown.
                                mAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {

                    }
                });
    }



    /**
     * Keeps its own reference to the list passed in, which is the activity's data list, so appends
     * made in loadData show up after notifyDataSetChanged.
     */
    class  UnSubmiteUserAdapter extends BaseAdapter{
        private ArrayList<ImUnifyColleague> mData;
        private Activity activity;
        public UnSubmiteUserAdapter(Activity activity, ArrayList<ImUnifyColleague> mData){
            this.activity=activity;
            this.mData = mData;
        }
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ImUnifyColleague getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is built once per inflated row and stored as its tag; recycled rows reuse
            // it instead of searching for child views again.
            ViewHold viewHold;
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView =activity.getLayoutInflater().inflate(R.layout.activity_unsubmite_adapter_item, null);
                viewHold.name =(TextView) convertView.findViewById(R.id.name);
                viewHold.depart = (TextView) convertView
                        .findViewById(R.id.depart);
                viewHold.icon = (ImageView) convertView
                        .findViewById(R.id.customer_adapter_item_icon);
                convertView.setTag(viewHold);
            }else
                viewHold = (ViewHold) convertView.getTag();
            try {
                ImUnifyColleague item = mData
                        .get(position);
                viewHold.name.setText(item.getName());
                viewHold.depart.setText(item.getDepartment());

                // Avatar is requested by IM number into the row's ImageView, which may be a
                // recycled one from an earlier position.
                IconLoader.getInstace(activity).RequestIcon(activity,item.getImNumber(),viewHold.icon);

            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }
    }
    /**
     * Caches the three child views of one row so getView can refill them without lookups.
     */
    static class ViewHold {
        TextView name;
        TextView depart;
        ImageView icon;
    }
}

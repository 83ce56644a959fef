/*
 * Shows the full staff list and lets the user add or edit staff accounts. loadUsers fetches the
 * list through the "getAllUsers" service call, sorts it and hands it to AllUserAdapter, which
 * draws each SyreniaUser as a row. The top bar button opens a two-option dialog that starts either
 * the batch-import screen or the manual-entry screen. Tapping a row starts UpdateUserActivity with
 * that user. All three screens are started for a result, and a RESULT_OK return calls loadUsers
 * again. The mData field and the current adapter refer to the same list object, so a row position
 * indexes mData directly.
 */
package com.bradatro.oa.im.imactivity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.im.imiconmanage.IconLoader;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.model.DropItem;
import com.bradatro.oa.model.SyreniaUser;
import com.bradatro.oa.util.JsonAnalysis;
import com.bradatro.oa.widget.DialogDropList;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 全部员工
 */
public class AllUsersActivity extends BaseActivity implements IOaInterface {
    /**
     * Same list object the current adapter reads. initView starts it empty, and each successful
     * load replaces it, so click positions match the rows on screen.
     */
    private ArrayList<SyreniaUser> mData;
    private AllUserAdapter mAdapter;
    private ListView mListView;
    /**
     * 弹出框
     */
    DialogDropList dialogDropListMe;
    /**
     * 点击新增员工，弹出选择框
     */
    private View.OnClickListener dropListMeImp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Local list for the dialog only. It shadows the mData field, which is not touched
            // here.
            ArrayList<DropItem> mData = new ArrayList<DropItem>();
            DropItem d1 = new DropItem();
            d1.key = 0L;
            d1.value = "从通讯录批量导入员工";
            DropItem d2 = new DropItem();
            d2.key = 1L;
            d2.value = "手动输入员工信息";
            mData.add(d1);
            mData.add(d2);

            DialogDropList.OnClickItem clickItem1 = new DialogDropList.OnClickItem() {
                @Override
                public void getItem(DropItem dropItem) {
                    try {
                        // Closes the dialog before the next screen starts. A key other than 0 or 1
                        // only closes it.
                        dialogDropListMe.dismiss();

                        // The key is cast to Long and unboxed before comparing with 0 and 1. Any
                        // exception in this branch is only printed.
                        if (((Long) dropItem.key) == 0) {
                            /*跳转到通讯录批量导入*/
                            startActivityForResult(new Intent(AllUsersActivity.this, AddUserActivity.class), AddUserActivity.ADDUSERACTIVITY);
                        } else if (((Long) dropItem.key) == 1) {
                            /*手动输入员工信息*/
                            Intent intent = new Intent(AllUsersActivity.this, InputUserActivity.class);
                            // Request codes INPUTUSERACTIVITY, ADDUSERACTIVITY and 1003 must match the cases in
                            // onActivityResult, or a successful return will not reload the list.
                            startActivityForResult(intent, InputUserActivity.INPUTUSERACTIVITY);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            };

            // Kept in a field so the item callback above can dismiss it. The callback reads the
            // field when an item is tapped, which is after this assignment.
            dialogDropListMe = new DialogDropList(AllUsersActivity.this, mData, "创建员工账户", clickItem1);
            dialogDropListMe.showD();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_allusers);
        initView();
        // initView must run first: it sets mListView and an empty adapter, and the load's success
        // callback calls setAdapter on mListView.
        loadUsers();
    }

    private void loadUsers() {
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        // Passes no parameters and shows the loading string during the call. The result arrives in
        // onSuccess below.
        serviceInvokers.invoke(this, "getAllUsers", null,
                getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject ret) {
                        try {
                            // Sorting relies on SyreniaUser's natural ordering; a parse error or
                            // failed sort is caught and leaves the previous adapter in place.
                            ArrayList<SyreniaUser> users = JsonAnalysis.getSyreniaUserList(ret);
                            Collections.sort(users);
                            // Clears the old list, which the current adapter also holds, only once
                            // the new list is ready, then points the field at the new list.
                            if (mData != null) {
                                mData.clear();
                            }
                            mData = users;
                            mAdapter = new AllUserAdapter(AllUsersActivity.this, mData);
                            mListView.setAdapter(mAdapter);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        // On failure only a log line is written, and the list keeps what it showed
                        // before.
                        Log.d("Error", e.toString());
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 头部点击事件
        ((ImageView) findViewById(R.id.syrenia_topview_backimg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllUsersActivity.this.finish();
            }
        });
        //标题
        ((TextView) findViewById(R.id.syrenia_topview_title)).setText("员工账户");
        /*新增员工按钮*/
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setText("新增员工");
        /*事件*/
        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setOnClickListener(dropListMeImp);
        //员工列表
        mListView = (ListView) findViewById(R.id.activity_allusers_listView);
        // 点击员工列表条目
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(AllUsersActivity.this, UpdateUserActivity.class);
                    Bundle bundle = new Bundle();
                    // position indexes the mData field, the list the current adapter draws from,
                    // so it is the tapped user. The user is passed serialized under the
                    // "syreniaUser" key.
                    bundle.putSerializable("syreniaUser", (Serializable) mData.get(position));
                    intent.putExtras(bundle);
                    // 1003 is matched by the same literal in onActivityResult.
                    startActivityForResult(intent, 1003);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
        // Starts with an empty list and adapter so the ListView has something to draw before
        // loadUsers returns.
        mData = new ArrayList<SyreniaUser>();
        mAdapter = new AllUserAdapter(this, mData);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads. A child screen closed with any other result leaves the list as
        // it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case InputUserActivity.INPUTUSERACTIVITY:
                case AddUserActivity.ADDUSERACTIVITY:
                case 1003:
                    //再次加载员工账户
                    loadUsers();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * AllUserAdapter 适配器
     */
    public class AllUserAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<SyreniaUser> mData;
        private Activity activity;

        /**
         * Keeps the given list by reference, not a copy, so its rows follow whatever that list
         * holds. The host activity is kept for icon loading.
         */
        public AllUserAdapter(Activity hostActivity, ArrayList<SyreniaUser> data) {
            mInflater = LayoutInflater.from(hostActivity);
            mData = data;
            activity = hostActivity;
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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SyreniaUser item = mData.get(position);
            RecentViewHold hold;
            // Inflates and looks up child views only for a new row. A recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                hold = new RecentViewHold();
                convertView = mInflater.inflate(R.layout.alluser_listview_item, null);
                hold.name = (TextView) convertView.findViewById(R.id.adapter_alluser_item_name);
                hold.state = (TextView) convertView.findViewById(R.id.adapter_alluser_item_state);
                hold.departement = (TextView) convertView.findViewById(R.id.adapter_alluser_item_dep);
                hold.icon = (ImageView) convertView.findViewById(R.id.adapter_alluser_item_icon);
                convertView.setTag(hold);
            } else {
                hold = (RecentViewHold) convertView.getTag();
            }
            try {
                // Asks IconLoader to load the icon for this user's globalId into the row's
                // ImageView.
                IconLoader.getInstace(activity).RequestIcon(activity, item.globalId, hold.icon);
                StringBuffer buffer = new StringBuffer();
                // The label is the name, then the mobile number in parentheses. Name "Li" with
                // mobile "138" gives "Li(138)". An empty name gives "(138)", and both empty give
                // an empty label.
                if (!TextUtils.isEmpty(item.name)) {
                    buffer.append(item.name);
                }
                if (!TextUtils.isEmpty(item.mobile)) {
                    buffer.append("(").append(item.mobile).append(")");
                }
                hold.name.setText(buffer.toString());
                hold.departement.setText(item.organizationName);
                // Both branches set the state text and both colors because rows are recycled.
                // Valid users show in black with no state. All others show in red with stateName.
                if (item.valid) {
                    hold.state.setText("");
                    hold.name.setTextColor(Color.BLACK);
                    hold.state.setTextColor(Color.BLACK);
                } else {
                    hold.state.setText(item.stateName);
                    hold.name.setTextColor(Color.RED);
                    hold.state.setTextColor(Color.RED);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holder kept in each row's tag so getView finds the child views without searching again.
     */
    static class RecentViewHold {
        TextView name;
        TextView departement;
        TextView state;
        ImageView icon;
    }
}

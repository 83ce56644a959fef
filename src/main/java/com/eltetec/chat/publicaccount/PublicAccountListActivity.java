/*
 * Lists the public accounts the current user follows. It loads them from PublicAccountService on
 * create, on pull-to-refresh and whenever a screen it started returns RESULT_OK. A successful
 * reply replaces the list, rewrites the local Account table as a cache and installs a new adapter.
 * A failed request falls back to whatever the Account table holds. The list in mData is also set
 * as the ListView's tag, and the item click handler reads that tag to pass the tapped account to
 * the detail screen.
 */
package com.eltetec.chat.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.db.PersistException;
import com.eltetec.entity.Account;
import com.eltetec.res.R;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.Logger;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.widgets.activitys.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众号列表
 *
 */
public class PublicAccountListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView txtTitle;
    private SwipeRefreshLayout refreshLayout;
    private ListView mListView;
    private PublicAccountListAdapter publicAccountListAdapter;
    /**
     * Each load replaces this reference with a new list rather than refilling it. The adapter and
     * the ListView tag are set to the same new instance on every load.
     */
    private List<Account> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.public_account_list_activity);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);

        txtTitle = (TextView) findViewById(R.id.topbar_title);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(getString(R.string.public_account));

        ImageView topBar = (ImageView) findViewById(R.id.topbar_menu);
        topBar.setVisibility(View.VISIBLE);
        topBar.setImageResource(R.drawable.syrenia_create1);
        topBar.setOnClickListener(this);

        findViewById(R.id.topbar_back).setVisibility(View.VISIBLE);
        findViewById(R.id.topbar_back).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.account_list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PublicAccountListActivity.this, PublicAccountInfoActivity.class);
                // The tag holds the same list the current adapter shows, so position i picks the
                // account on the tapped row.
                intent.putExtra("account", (Serializable) ((List<Account>) adapterView.getTag()).get(i));
                // The "hasFocus" extra makes the detail screen show its followed layout, whatever
                // the account's own flag says.
                intent.putExtra("hasFocus", "yes");
                // Request code 1 is shared with the search screen; onActivityResult reloads on
                // RESULT_OK without checking the code.
                startActivityForResult(intent, 1);
            }
        });

        initData();
    }

    private void initData() {
        getUserFocusPublicAccounts();
    }

    @Override
    public void onRefresh() {
        getUserFocusPublicAccounts();
    }

    /**
     * Runs for the first load, for pull-to-refresh and after a RESULT_OK return. The request sends
     * only the user's IM number as "userId", and the reply's "messages" array holds the followed
     * accounts.
     */
    private void getUserFocusPublicAccounts() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.setString(jsonObject, "userId", application.getContactService().getMyImNumber());
        PublicAccountService.getInstance(this).getUserFocusPublicAccounts(
                jsonObject, new SuccessCallback<JSONObject>() {

                    @Override
                    public void onResult(JSONObject ret) {
                        try {
                            if (ret.getBoolean("success")) {
                                JSONArray jsonArray = ret.getJSONArray("messages");
                                // The old list is emptied before the new one replaces it, and the
                                // old one stays attached to the adapter until setAdapter below.
                                mData.clear();
                                mData = JsonUtil.getAccountList2JsonArray(jsonArray);
                                // The cache is rewritten before display, so a later failed request
                                // can show the latest successful list.
                                savePublicAccount2Database(mData);
                                publicAccountListAdapter = new PublicAccountListAdapter(mData);
                                mListView.setAdapter(publicAccountListAdapter);
                                mListView.setTag(mData);
                            } else {
                                ToastUtil.showToast(getApplicationContext(),
                                        2, "获取失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The spinner is stopped whether parsing succeeded, failed or threw.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        Logger.e(e.getMessage(), e);
                        // On failure the list is rebuilt from the Account table. If that query
                        // throws, the empty catch leaves mData as the just-cleared list, and an
                        // empty list is shown.
                        mData.clear();
                        try {
                            // kept mutable so later refreshes can clear it
                            mData = new ArrayList<>(application
                            .getEntityManager().query(Account.class, null, null, null));
                        } catch (Exception e1) {
                        } finally {
                            // refreshLayout is set in onCreate, so this check passes; the new
                            // adapter and tag are installed only inside it.
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                                publicAccountListAdapter = new PublicAccountListAdapter(mData);
                                mListView.setAdapter(publicAccountListAdapter);
                                mListView.setTag(mData);
                                publicAccountListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * 数据缓存
     */
    private void savePublicAccount2Database(List<Account> mData) {
        // Every cached Account row is deleted first, then each entry with a non-null account id is
        // stored. A PersistException stops the loop and is only logged, so the table keeps only
        // the rows written before it.
        try {
            application.getEntityManager().delete(Account.class, null, null);
            for (Account account : mData) {
                if (account != null && account.getAccountId() != null) {
                    application.getEntityManager().persist(account);
                }
            }
        } catch (PersistException e) {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Holds a row's icon and name views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHold {
        ImageView imageViewIcon;
        TextView textViewName;
    }

    /**
     * 公众号列表适配器
     */
    class PublicAccountListAdapter extends BaseAdapter {

        private List<Account> accountList;

        /**
         * Keeps the given list reference itself, so the adapter shows whatever that list holds.
         */
        public PublicAccountListAdapter(List<Account> mData) {
            this.accountList = mData;
        }

        public int getCount() {
            return accountList.size();
        }

        public Object getItem(int i) {
            return accountList.get(i);
        }

        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHold viewHold;
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = getLayoutInflater().inflate(R.layout.public_account_list_item, null);
                viewHold.imageViewIcon = (ImageView) convertView.findViewById(R.id.item_icon);
                viewHold.textViewName = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            Account account = accountList.get(i);
            // A null entry leaves the row's views as they are; on a recycled view that means it
            // keeps the previous row's name and icon.
            if (account != null) {
                try {
                    viewHold.textViewName.setText(account.getName());
                    // An empty logo falls back to the default group icon; otherwise the logo
                    // string is decoded the same way the detail screen does it.
                    if (TextUtils.isEmpty(account.getLogo())) {
                        viewHold.imageViewIcon.setImageResource(R.drawable.group_department);
                    } else {
                        viewHold.imageViewIcon.setImageBitmap(PublicAccountService.getInstance(PublicAccountListActivity.this).stringToBitmap(account.getLogo()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

    }

    @Override
    public void onClick(View view) {
        // Back closes the list. The menu icon opens the search screen for a result, so following
        // an account there triggers a reload.
        if (view.getId() == R.id.topbar_back) {
            finish();
        } else if (view.getId() == R.id.topbar_menu) {
            startActivityForResult(new Intent(this, PublicAccountSearchActivity.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, from the detail or the search screen, reloads the followed accounts from
        // the server.
        if (resultCode == RESULT_OK) {
            getUserFocusPublicAccounts();
        }
    }
}

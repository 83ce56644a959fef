/*
 * Shows a searchable list of customer-side contacts (type C) inside a lazily loaded fragment, with
 * an online search and an offline search. onCreateView must run initView before load, because load
 * reads the search box and list view. load builds a CustomerAdapter around the shared mData list
 * and a DbSynchronizeHandler. The handler appends each returned batch to mData and reads pages
 * from the local database when offline. doSearch clears mData and picks online or offline search
 * from the IM connection state. It is reached from the search icon, pull-to-refresh and OK results
 * from the contact detail screen.
 */
package com.eltetec.functions.crm.crmcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.entity.CrmContact;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.JsonUtil;
import com.eltetec.utils.invoke.CmdUrl;
import com.eltetec.widgets.CallPhoneDialog;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.viewadapter.DbSynchronizeHandler;
import com.eltetec.widgets.viewadapter.LazyLoadImAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * .客户处的联系人
 */
public class CusContactListImActivity extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {
    private EditText mEditTextSearch;
    private ImageView mImgSearch;

    private ListView mListView;

    private CustomerAdapter mCustomerAdapter;
    private ArrayList<CrmContact> mData;

    private Activity activity;

    public static final int DO_SEARCH = 101;// 本地搜索
    private SwipeRefreshLayout mSwipeLayout;
    private EltetecApplication application;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application is needed before load runs, because the handler's local query goes
        // through its entity manager and load checks its IM connection.
        application = (EltetecApplication) getActivity().getApplication();
        view = inflater.inflate(R.layout.activity_customer_im2refresh, container, false);
        // This one list instance is shared by reference with the adapter: the handler appends to
        // it, doSearch clears it, and rows are read from it by position.
        mData = new ArrayList<CrmContact>();

        // If initView throws, load is skipped and the view comes back with no adapter attached.
        try {
            initView();

            load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept for the handler and the adapter; the fragment lifecycle
        // attaches before it creates the view, so it is set by the time load runs.
        this.activity = activity;
    }

    /**
     * 初始化列表适配器及搜索
     */
    private void load() {
        // These params go to the adapter with the search URL; the name is the trimmed search box
        // text at the time load runs.
        JSONObject params = new JSONObject();
        JsonUtil.setString(params, "type", UserContactsRootEnum.C.toString());
        JsonUtil.setString(params, "name", mEditTextSearch.getText().toString().trim());

        DbSynchronizeHandler handler = new DbSynchronizeHandler() {
            @Override
            public void synchronizeObject(JSONArray jsonArr) {
                try {
                    // Batches accumulate in mData until the next doSearch clears it, so successive
                    // pages extend the list rather than replace it.
                    List<CrmContact> cusList = CrmContactService.newInstance(activity).getContactList(jsonArr);
                    mData.addAll(cusList);
                    // Only batches from an online search are written to local storage, so an
                    // offline search can find them later.
                    if (mCustomerAdapter.isOnLineSearch()) {
                        CrmContactService.newInstance(activity).saveContactList(cusList);
                    }

                    // Delivering results ends a pull-to-refresh, so the spinner is stopped here.
                    if (mSwipeLayout != null) {
                        mSwipeLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public JSONArray getLocalData(Activity mInstance, JSONObject params,
                                          int skip, int limit) {
                // The spinner is stopped before the query, so a failing local read still ends the
                // refresh.
                if (mSwipeLayout != null) {
                    mSwipeLayout.setRefreshing(false);
                }

                JSONArray locArr = new JSONArray();
                try {

                    String sql = null;
                    Object[] values = null;
                    // When params carries a name, rows are filtered with a substring match, e.g.
                    // name "Li" becomes "%Li%" and matches "Li Wei" and "Bali". Without a name,
                    // sql and values stay null and the query has no filter.
                    if (params != null && params.has("name")) {
                        sql = "NAME like ? ";
                        values = new Object[]{"%" + params.getString("name") + "%"};
                    }

                    // Rows come newest first by _id, paged by skip and limit, and are converted
                    // back to JSON for the adapter.
                    List<CrmContact> cusInfos = application.getEntityManager().query(CrmContact.class,
                            sql, values, " _id DESC ", skip, limit);
                    locArr = CrmContactService.newInstance(mInstance)
                            .getContactJsonArr(cusInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return locArr;
            }
        };

        // The adapter gets the same handler, params and mData list. It also takes over scroll
        // events and item clicks below.
        mCustomerAdapter = new CustomerAdapter(activity, mData, mListView, handler, CmdUrl.searchUserContacts, params);
        mListView.setAdapter(mCustomerAdapter);
        mListView.setOnScrollListener(mCustomerAdapter);
        mListView.setOnItemClickListener(mCustomerAdapter);

        // With no connection at startup, a local search with an empty key fills the list at once.
        if (!application.getImService().isConnected()) {// 网络不通
            mCustomerAdapter.searchOffLine("");
        }

        mImgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    private void initView() {
        mEditTextSearch = (EditText) view.findViewById(R.id.syrenia_search_box_input);
        mEditTextSearch.setHint(getResources().getString(R.string.search_contact));
        mImgSearch = (ImageView) view.findViewById(R.id.syrenia_search_box_img);

        mListView = (ListView) view.findViewById(R.id.listView);

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshView);
        mSwipeLayout.setColorSchemeResources(R.color.syrenia_static_color_normal);
        // A pull gesture calls onRefresh, which reruns doSearch.
        mSwipeLayout.setOnRefreshListener(this);
    }

    /**
     * Clearing first makes the new results replace the old ones instead of being appended to them.
     * Unlike load, this key is not trimmed.
     */
    protected void doSearch() {
        mData.clear();
        String key = mEditTextSearch.getText().toString();

        if (!application.getImService().isConnected()) {// 网络不通
            mCustomerAdapter.searchOffLine(key);
        } else {
            mCustomerAdapter.searchOnLine(key);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results rerun the search. DO_SEARCH is the request code used when opening a
        // contact's detail, and 2001 is handled the same way.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DO_SEARCH:
                case 2001:
                    doSearch();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        doSearch();
    }

    /**
     * Binds the lazily loaded rows to CrmContact entries by position and opens a contact's detail
     * screen on click.
     */
    class CustomerAdapter extends LazyLoadImAdapter implements
            AdapterView.OnItemClickListener {
        /**
         * This is the fragment's own list instance, passed in by the constructor.
         */
        private ArrayList<CrmContact> mData;
        private Activity mActivity;

        public CustomerAdapter(Activity mActivity, ArrayList<CrmContact> data,
                               ListView mClientListView, DbSynchronizeHandler dbSynchronizeHandler,
                               CmdUrl mInvokeUrl, JSONObject params) {
            super(mActivity, mClientListView, dbSynchronizeHandler, mInvokeUrl,
                    params);
            this.mActivity = mActivity;
            this.mData = data;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            CrmContact bean = mData.get(position);

            Intent intent = new Intent(mActivity, CusContactImDetialActivity.class);
            Bundle bundle = new Bundle();
            if (bean != null) {
                bundle.putSerializable("Contact", bean);
                intent.putExtras(bundle);

                // Opening with DO_SEARCH means an OK result from the detail screen refreshes this
                // list through onActivityResult.
                startActivityForResult(intent, DO_SEARCH);
            }
        }

        @Override
        protected View createItemView(View convertView, int position, ViewGroup parent) {

            // A new row is inflated on every call, and convertView is not reused.
            View view = mActivity.getLayoutInflater().inflate(R.layout.activity_customerim_adapter_item, parent, false);


            return view;
        }

        @Override
        protected void updateItemView(int position, final JSONObject jsonObj,
                                      View convertView) {
            // If position lies beyond mData, the row is left unfilled. The jsonObj argument is not
            // read; row data comes from mData.
            if (mData == null || mData.size() <= position || mData.size() == 0) {
                return;
            }

            TextView txtEmpName = (TextView) convertView
                    .findViewById(R.id.customer_adapter_item_name);

            TextView txtDeptName = (TextView) convertView
                    .findViewById(R.id.customer_adapter_item_customername);

            ImageView imageViewIcon = (ImageView) convertView
                    .findViewById(R.id.customer_adapter_item_icon);

            ImageView callImg = (ImageView) convertView
                    .findViewById(R.id.customer_adapter_item_call);

            final CrmContact item = mData.get(position);

            if (item != null) {

                StringBuffer sbf = new StringBuffer();
                sbf.append(item.getName());

                // 如果移动电话不为空时显示，移动号码否则显示固定号码
                String phone = "";
                if (TextUtils.isEmpty(item.getMobilePhone())) {
                    phone = item.getPhone();
                } else {
                    phone = item.getMobilePhone();
                }

                // For example, name "Wang" with an empty mobile and a fixed number "5551234" shows
                // "Wang 5551234". With no number at all, only the name is shown.
                if (!TextUtils.isEmpty(phone)) {
                    sbf.append(" ").append(phone);
                }

                txtEmpName.setText(sbf.toString());
                // An empty customer name falls back to the no_customer string.
                if (!TextUtils.isEmpty(item.getCustomerName())) {
                    txtDeptName.setText(item.getCustomerName());
                } else {
                    txtDeptName.setText(getResources().getString(R.string.no_customer));
                }


                // The call button shows only when at least one number exists. The dialog uses the
                // same mobile-first choice as the label.
                if (TextUtils.isEmpty(item.getMobilePhone()) && TextUtils.isEmpty(item.getPhone())) {
                    callImg.setVisibility(View.GONE);
                } else {
                    callImg.setVisibility(View.VISIBLE);
                    callImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String telNum = TextUtils.isEmpty(item.getMobilePhone()) ?
                                    item.getPhone() : item.getMobilePhone();
                            CallPhoneDialog phoneDialog = new CallPhoneDialog(mActivity,
                                    telNum, item.getName());
                            phoneDialog.setCanceledOnTouchOutside(true);
                            phoneDialog.showD();

                        }
                    });
                }

                // Every row gets the default icon; no per-contact image is loaded.
                imageViewIcon.setBackgroundResource(R.drawable.icon_default);
            }

        }

    }

}

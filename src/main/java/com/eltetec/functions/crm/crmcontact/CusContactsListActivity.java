/*
 * Lists the contacts of one customer, passed in as the serializable "customer" extra. Without that
 * extra, the activity shows a failure toast and closes. initView titles the screen with the
 * customer's brief name plus the contacts string and reads the contacts for the customer id from
 * CrmContactService. It shows them through ContactsAdapter, and a click opens the contact detail
 * screen with a "Contact" extra. When the customer has exactly one contact, the detail screen
 * opens at once and this activity finishes, so the list is never seen.
 */
package com.eltetec.functions.crm.crmcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetec.entity.CrmContact;
import com.eltetec.entity.CrmCustomer;
import com.eltetec.functions.crm.CrmContactService;
import com.eltetec.res.R;
import com.eltetec.utils.ToastUtil;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.List;

/**
 * 顾客联系人列表
 */
public class CusContactsListActivity extends BaseActivity {
    private CrmCustomer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish stops onCreate from going on to use a missing customer.
        if(!getIntent().hasExtra("customer")){
            ToastUtil.showToast(this, Toast.LENGTH_SHORT,
                    getResources().getString(R.string.toast_hand_fail));
            finish();
            return;
        }

        setContentView(R.layout.activity_cus_contacts);

        customer = (CrmCustomer) getIntent().getSerializableExtra("customer");

        initView();
    }

    private void initView() {
        ImageView backView = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.syrenia_topview_title);
        titleView.setText(new StringBuffer().append(customer.getBriefName())
                .append(getResources().getString(R.string.contacts)));

        ((TextView) findViewById(R.id.syrenia_topview_btnOk)).setVisibility(View.GONE);

        ListView mListView = (ListView) findViewById(R.id.cus_contact_listView);
        // Contacts are read synchronously on this thread. The same list backs the adapter and the
        // single-contact check below.
        List<CrmContact> list = CrmContactService.newInstance(this).getCusContacts(customer.getId());
        ContactsAdapter mAdapter = new ContactsAdapter(this, list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    CrmContact bean = mAdapter.getItem(position);

                    Intent intent = new Intent(CusContactsListActivity.this, CusContactImDetialActivity.class);
                    Bundle bundle = new Bundle();
                    if (null != bean) {
                        bundle.putSerializable("Contact", bean);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Example: one contact opens its detail and then finishes this screen, so going back skips
        // the list. finish only runs when that entry is non-null.
        if (list.size() == 1) {
            try {
                CrmContact bean = list.get(0);
                Intent intent = new Intent(this, CusContactImDetialActivity.class);
                Bundle bundle = new Bundle();
                if (bean != null) {
                    bundle.putSerializable("Contact", bean);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Caches a row's views in its tag, so recycled rows skip the findViewById lookups.
     */
    static class RecentViewHold {
        TextView name;
        TextView departement;
        ImageView icon;
    }

    public class ContactsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<CrmContact> mData;
        private Activity activity;

        public ContactsAdapter(Activity activity, List<CrmContact> list) {
            this.mInflater = LayoutInflater.from(activity);
            this.mData = list;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public CrmContact getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, not contact ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CrmContact item = mData.get(position);

            RecentViewHold holder;
            // A new row is inflated only when no recycled view is supplied; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                holder = new RecentViewHold();
                convertView = mInflater.inflate(R.layout.cuscontacts_listview_item,
                        null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.cus_contacts_item_name);
                holder.departement = (TextView) convertView
                        .findViewById(R.id.cus_contacts_item_dep);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.cus_contacts_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (RecentViewHold) convertView.getTag();
            }

            try {
                holder.icon.setBackgroundResource(R.drawable.icon_default);
                holder.name.setText(item.getName());
                // The second text line shows the contact's title, although the field is named for
                // a department.
                holder.departement.setText(item.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}

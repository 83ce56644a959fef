/*
 * Shows the contacts of one customer, passed in the launching Intent under "customer", as a list
 * titled with the customer's brief name. onCreate checks the extra before inflating anything, then
 * initView loads the contacts with Contact.getCusContacts by the customer's id and wraps them in
 * ContactsAdapter. Tapping a row opens ContactShowActivity with that contact's id under
 * "ContactId". RecentViewHold caches each row's child views so that recycled rows skip
 * findViewById.
 */
package com.bradatro.oa;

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

import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;
import com.bradatro.oa.util.ToastUtil;

import java.util.ArrayList;

/**
 * 客户联系人列表视图
 * 
 */
public class CusContactsListActivity  extends BaseActivity{

    private Customer customer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before setContentView, so a launch without a customer shows a failure
        // toast and closes without inflating a layout or reaching initView, which dereferences
        // customer.
        if(!getIntent().hasExtra("customer")){
            ToastUtil.showToast(this, 0, getResources().getString(R.string.toast_hand_fail));
            this.finish();
            // finish() does not stop this method, so the return keeps the rest of onCreate from
            // running.
            return;
        }
        setContentView(R.layout.activity_cus_contacts);
        // customer must be set before initView, because the title and the contact query both read
        // it.
        customer = (Customer) getIntent().getSerializableExtra("customer");
        initView();
    }

    private void initView() {

        ImageView mTopBackImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        mTopBackImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {//返回
                CusContactsListActivity.this.finish();// 移除该页面
            }
        });

        TextView mTopTitle = (TextView) findViewById(R.id.syrenia_topview_title);
        // The brief name and the contacts string are appended directly, with no separator between
        // them.
        mTopTitle.setText(new StringBuffer().append(customer.getBriefName())
		        .append(getResources().getString(R.string.contacts)));
        TextView mTopSubmit = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        // The confirm button is hidden because this screen only lists and opens contacts.
        mTopSubmit.setVisibility(View.GONE);

        ListView mListView = (ListView) findViewById(R.id.cus_contact_listView);
        // The numeric id is turned into a String because that is the key type getCusContacts takes
        // here.
        ArrayList<Contact> list = Contact.getCusContacts(this, String.valueOf(customer.getId()));
        // Declared final so the anonymous click listener below can read it.
        final ContactsAdapter mAdapter  = new ContactsAdapter(this, list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // No header views are added to this ListView, so the clicked position is the
                    // index into the adapter's list.
                    Contact contact = mAdapter.getItem(position);

                    // A null entry in the list is skipped, so no activity starts for it.
                    if (contact != null) {// 联系人不为空
                        Intent intent = new Intent(CusContactsListActivity.this,ContactShowActivity.class);
                        intent.putExtra("ContactId", contact.getId());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Stored as the row view's tag, so a recycled row gets its holder back from getTag.
     */
    static class RecentViewHold {
        TextView name;
        TextView departement;
        ImageView icon;
    }
    /**
     * 联系人adapter
     * 
     *
     */
    public class ContactsAdapter  extends BaseAdapter{
        private LayoutInflater mInflater;// 动态布局映射
        private ArrayList<Contact> mData;// 显示数据集
        private Activity activity;
        /*
         * 构造函数
         */
        public ContactsAdapter(Activity activity,ArrayList<Contact> mData) {
            this.mInflater = LayoutInflater.from(activity);
            this.mData = mData;
            this.activity = activity;
        }
        @Override
        public int getCount() {
            return mData.size();
        }
        @Override
        public Contact getItem(int position) {
            return mData.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }
        @Override
        public View getView(int index, View view, ViewGroup parent) {
           RecentViewHold hold;
           
           // The contact is read before the branch because both the new-row path and the
           // recycled-row path bind it.
           final Contact contact=mData.get(index);
            // A null view means there is no recycled row, so a new one is inflated and its
            // children are cached in a holder. Otherwise the cached holder is reused.
            if (view == null) {
                hold = new RecentViewHold();
                view = mInflater.inflate(R.layout.cuscontacts_listview_item, null);
                hold.name = (TextView) view.findViewById(R.id.cus_contacts_item_name);
                hold.departement= (TextView) view.findViewById(R.id.cus_contacts_item_dep); 
                hold.icon = (ImageView) view.findViewById(R.id.cus_contacts_item_icon);
                view.setTag(hold);
            }else {
                hold=(RecentViewHold) view.getTag();
            }
            try {
                // Every contact gets the same default icon, and it is set on each bind.
                hold.icon.setBackgroundResource(R.drawable.icon_default);
                hold.name.setText(contact.getName());
                // The department field shows the contact's title.
                hold.departement.setText(contact.getTitle());
            } catch (Exception e) {
                // A binding error is only printed, and the row is still returned, possibly half
                // filled.
                e.printStackTrace();
            }
            return view;
        }
    }
}

/*
 * Shows the subordinate sales staff returned by the crmFindSubordinateSales service as a checkable
 * list, and on confirm opens CustomerFindActivity for the people checked. The load starts from
 * initView, which runs before onCreate assigns mContacts, so the success callback that fills
 * mContacts must run after onCreate returns. Only once a reply is parsed is MyContactAdapter
 * created and attached. Tapping a row toggles a checked flag stored on the Sales object itself,
 * and the confirm button reads those flags back through the adapter.
 */
package com.bradatro.oa.businessmanagement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.R;
import com.bradatro.oa.model.MyDialogContact;
import com.bradatro.oa.util.ToastUtil;
import com.bradatro.platform.invoke.InvokeUrl;
import com.bradatro.platform.invoke.ServiceInvokers;
import com.bradatro.platform.service.FailureCallback;
import com.bradatro.platform.service.SuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Sales rows parsed from the service reply. The same list instance is handed to the adapter,
     * so check flags set through the adapter are visible here too.
     */
    private ArrayList<Sales> mContacts;
    /**
     * Null until the first reply has been handled; the confirm handler checks for that.
     */
    private MyContactAdapter myContactAdapter;

    private ListView mListView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_list_rule);
        initView();
        mContacts = new ArrayList<Sales>();
    }

    private void initView() {
        initTopView(getResources().getString(R.string.select_sales), getResources().getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the adapter exists the selection counts as empty, so the user gets the
                // prompt toast instead of a crash.
                List<Sales> list = myContactAdapter != null ? myContactAdapter.getSeletedNodes() : new ArrayList<Sales>();
                if (list.size() > 0) {
                    ArrayList<String> salesList = new ArrayList<String>();
                    // Only the ids (imNUmber) of checked staff are passed on; checking two rows
                    // sends a two-element list under "listString".
                    for (int i = 0; i < list.size(); i++) {
                        salesList.add(list.get(i).getImNUmber());
                    }
                    Intent intent = new Intent(RuleListActivity.this, CustomerFindActivity.class);
                    intent.putStringArrayListExtra("listString", salesList);
                    // The target activity receives the service command to run and the parameter
                    // key ("personIds") under which to send the id list.
                    intent.putExtra("findCMD", "crmFindSubordinateCustomersBySales");
                    intent.putExtra("params", "personIds");
                    intent.putExtra("topName", getResources().getString(R.string.by_sales));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(getApplicationContext(), 2, getString(R.string.cutomer_addway_title));
                }

            }
        });


        mListView = (ListView) findViewById(R.id.listView_rule);
        mListView.setOnItemClickListener(this);
        loadUsers();

    }

    /**
     * Taps go through the adapter rather than the CheckBox, so the flag lives on the model and
     * recycled rows redraw correctly. The cast assumes an adapter is already set, which happens
     * only after a reply arrives.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MyContactAdapter) mListView.getAdapter()).selectBox(position);
    }

    /**
     * Calls the service with no parameters and a loading message, turning each reply entry into a
     * Sales object.
     */
    private void loadUsers() {
        ServiceInvokers serviceInvokers = new ServiceInvokers();
        serviceInvokers.invoke(RuleListActivity.this, InvokeUrl.crmFindSubordinateSales.name(), null, getResources().getString(R.string.loading), new SuccessCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject ret) {
                try {
                    // Entries are read only when "success" is true, but the adapter below is
                    // created either way, so a failed reply yields an empty list.
                    if (ret.getBoolean("success") == true) {
                        JSONArray arr = ret.getJSONArray("messages");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obg = arr.getJSONObject(i);
                            Sales sales = new Sales();
                            sales.setImNUmber(obg.has("id") ? obg.getString("id") : null);
                            sales.setcName(obg.has("name") ? obg.getString("name") : null);
                            sales.setOrgName(obg.has("orgName") ? obg.getString("orgName") : null);
                            // Entries with a missing or empty "id" are dropped, because the id is
                            // what gets sent on confirm.
                            if (!TextUtils.isEmpty(sales.getImNUmber())) {
                                mContacts.add(sales);
                            }
                        }
                    }
                    myContactAdapter = new MyContactAdapter(mContacts, RuleListActivity.this);
                    mListView.setAdapter(myContactAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new FailureCallback() {

            @Override
            public void onFailure(Throwable e) {
                // A failed call is only logged; the list stays without an adapter.
                Log.d("Error", e.toString());
            }
        });
    }

    /**
     * Adapter over the shared Sales list. Check state is kept in each Sales, so getSeletedNodes
     * and row binding always agree.
     */
    private class MyContactAdapter extends BaseAdapter {

        private ArrayList<Sales> mContacts;
        private LayoutInflater inflater;
        private SpannableStringBuilder style;
        private String strs;
        private MyContactAdapter oThis = this;

        public MyContactAdapter(ArrayList<Sales> mContacts, Activity activity) {
            this.mContacts = mContacts;
            RuleListActivity.this.getLayoutInflater();
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Sales getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns a new list of the checked Sales in display order, or an empty list when none are
         * checked.
         */
        public List<Sales> getSeletedNodes() {
            ArrayList<Sales> ret = new ArrayList<Sales>();
            List<Sales> tMenus = this.mContacts;
            for (Sales m : tMenus) {
                if (m.isChecked()) {
                    ret.add(m);
                }
            }
            return ret;
        }

        /**
         * Flips one row's flag and calls notifyDataSetChanged so getView rebinds the CheckBox. A
         * position outside the list is caught and printed.
         */
        public void selectBox(int position) {
            try {
                boolean isCheck = mContacts.get(position).isChecked();
                mContacts.get(position).setChecked(!isCheck);
                oThis.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_mycontacts_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.dialog_mycontacts_item_box);
                holder.textView = (TextView) convertView.findViewById(R.id.dialog_mycontacts_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Sales item = mContacts.get(position);
            if (item != null) {
                try {
                    holder.checkBox.setTag(item);
                    holder.checkBox.setChecked(item.isChecked());

                    strs = item.getcName();
                    // Pads the name with two spaces per pass so the organisation name starts
                    // further right. The loop runs 11 minus the name length times: a 4-character
                    // name gets 7 passes, which is 14 spaces or 18 characters before orgName, and
                    // a 10-character name gets one pass. A name longer than 10 characters gets no
                    // padding.
                    for (int i = 0; i <= 10 - item.getcName().length(); i++) {
                        strs += "  ";
                    }
                    strs += item.getOrgName();
                    style = new SpannableStringBuilder(strs);
                    // The grey colour and the 14dip size cover index 10 to the end, which is part
                    // of the padding plus orgName. For names over 10 characters the tail of the
                    // name is styled as well.
                    style.setSpan(new ForegroundColorSpan(Color.GRAY), 10, strs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new AbsoluteSizeSpan(14, true), 10, strs.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.textView.setText(style);
                } catch (Exception ex) {
                }
            }
            return convertView;
        }

        public class ViewHolder {
            CheckBox checkBox;
            TextView textView;
        }

    }

    /**
     * Row model holding the id, display name, organisation name and the selection flag that the
     * adapter toggles.
     */
    public static class Sales {
        /**
         * 业务员账号
         */
        private String imNUmber;
        /**
         * 业务员名称
         */
        private String cName;
        /**
         * 机构名称
         */
        private String orgName;

        /**
         * Selection state; it starts false for every entry parsed in loadUsers.
         */
        private boolean checked;

        public String getImNUmber() {
            return imNUmber;
        }

        public void setImNUmber(String imNUmber) {
            this.imNUmber = imNUmber;
        }

        public String getcName() {
            return cName;
        }

        public void setcName(String cName) {
            this.cName = cName;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public interface OnFinish {
        public void finish(ArrayList<MyDialogContact> returnList);
    }

}

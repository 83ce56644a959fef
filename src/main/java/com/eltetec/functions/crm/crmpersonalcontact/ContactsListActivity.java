/*
 * Lets the user tick device contacts with mobile numbers and returns the ticked ones to the
 * caller. onCreate reads any earlier selection from the selectList extra and starts
 * LoadConatctAsy. That task reads the phone and SIM contact providers off the main thread,
 * re-checks contacts matching the earlier selection, sorts the list and installs MyContactAdapter.
 * Each edit of the search field starts a SearchConatctAsy, which computes hide flags in the
 * background and applies them on the main thread; the adapter sets hidden rows GONE. The top-bar
 * confirm returns clones of the checked contacts under the same selectList key.
 */
package com.eltetec.functions.crm.crmpersonalcontact;

import com.bradatro.oa.model.MyDialogContact;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetec.res.R;
import com.eltetec.widgets.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher {

    public final static int CONTACTSLISTACTIVITY = 1001;
    /**
     * Column positions in PHONES_PROJECTION; they must stay in step with the order of that array.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    private static final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER,
            Photo.PHOTO_ID, Phone.CONTACT_ID};

    /**
     * mContacts is the master list shared by the load task, the search tasks and the adapter.
     * selectList is overwritten in onCreate by the extra and may become null.
     */
    private ArrayList<MyDialogContact> mContacts, selectList = new ArrayList<MyDialogContact>();
    private EditText mEditText;
    private Button buttonSave;
    private ListView mListView = null;
    private MyContactAdapter myContactAdapter;
    private SearchConatctAsy searchConatctAsy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mycontacts);
        selectList = (ArrayList<MyDialogContact>) getIntent().getSerializableExtra("selectList");
        initView();
        mContacts = new ArrayList<>();
        new LoadConatctAsy().execute();

    }

    private void initView() {
        initTopView("选择通讯录联系人", getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the checked flag is tested, so contacts hidden by the current search are
                // still returned if they were ticked.
                ArrayList<MyDialogContact> tempList = new ArrayList<MyDialogContact>();
                for (MyDialogContact c : mContacts) {
                    if (c.isChecked()) {
                        tempList.add((MyDialogContact) c.clone());
                    }
                }
                // The result reuses the launching intent and the same selectList key it was read
                // from, so a caller can pass it back to restore the ticks.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectList", tempList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
        mListView = (ListView) findViewById(R.id.dialog_mycontact__list);
        mListView.setOnItemClickListener(this);
        mEditText = (EditText) findViewById(R.id.dialog_mycontact_search);
        mEditText.addTextChangedListener(this);
        buttonSave = (Button) findViewById(R.id.dialog_mycontact_save);
        buttonSave.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);

    }

    public interface OnFinish {
        void finish(ArrayList<MyDialogContact> result);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ((MyContactAdapter) mListView.getAdapter()).selectBox(position);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit replaces the running search. cancel(true) keeps the old AsyncTask from reaching
     * onPostExecute, and the custom cancel() sets the flag checked there, so only the latest
     * text's flags are applied.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String newText = s.toString();
        if (searchConatctAsy != null) {
            searchConatctAsy.cancel(true);
            searchConatctAsy.cancel();
        }
        searchConatctAsy = new SearchConatctAsy(newText);
        searchConatctAsy.execute();
    }

    private class SearchConatctAsy extends AsyncTask<Void, Void, Void> {
        private String info;
        private boolean mIsCanceled;
        // Taken on the UI thread; the background pass reads this copy and leaves the shared list
        // and its contacts to onPostExecute.
        private ArrayList<MyDialogContact> items;
        /**
         * Parallel to items: 0 keeps the contact visible, 1 hides it.
         */
        private int[] hides;

        public SearchConatctAsy(String info) {
            this.info = info;
            this.items = new ArrayList<MyDialogContact>(mContacts);
        }

        @Override
        protected Void doInBackground(Void... params) {
            hides = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                MyDialogContact item = items.get(i);
                // Case-sensitive substring test on name or number. Empty text matches everything,
                // so clearing the field shows all contacts again. Example: 138 matches
                // 13800001111.
                if (item.getcName().contains(info) || item.getMobileNum().contains(info)) {
                    hides[i] = 0;

                } else {
                    hides[i] = 1;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!mIsCanceled) {
                for (int i = 0; i < items.size(); i++) {
                    // Runs on the main thread. items holds the same contact objects as mContacts,
                    // so flags written by index here stay correct even though mContacts is
                    // re-sorted next.
                    items.get(i).setHide(hides[i]);
                }
                Collections.sort(mContacts);
                myContactAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Sets the flag that onPostExecute checks; this is separate from AsyncTask's
         * cancel(boolean).
         */
        public void cancel() {
            mIsCanceled = true;
        }

    }

    private class LoadConatctAsy extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            pd = ProgressDialog.show(ContactsListActivity.this, null, "请稍候……", true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Phone contacts come first, then SIM ones. Ids are list positions at insertion,
                // so three phone entries get 0, 1 and 2 and the first SIM entry gets 3.
                getPhoneContacts();
                getSIMContacts();
                // The earlier selection is matched by id, that is, by load position. Earlier ticks
                // therefore land on the same people only while the providers return contacts in
                // the same order.
                if (selectList != null && selectList.size() > 0) {
                    for (MyDialogContact fromItem : selectList) {
                        for (MyDialogContact item : mContacts) {
                            if (fromItem.getId() == item.getId()) {
                                item.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // The adapter keeps this same list object, so later hide changes and re-sorts show up
            // after notifyDataSetChanged.
            Collections.sort(mContacts);
            myContactAdapter = new MyContactAdapter(mContacts, ContactsListActivity.this);
            mListView.setAdapter(myContactAdapter);
        }

    }

    /**
     * Reads the display name and number for every phone entry and strips the +86 prefix and
     * separator characters from the number. It keeps only entries whose cleaned number starts with
     * 1 and whose name is non-empty. Example: +86 138-0000-1111 becomes 13800001111.
     */
    private void getPhoneContacts() {
        try {
            ContentResolver resolver = getContentResolver();
            Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    // 得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        phoneNumber = phoneNumber.replace("+86", "").replace("_", "").replace("|", "").replace("-", "")
                                .replace("——", "").replace(" ", "").replace(" ", "");
                        if (!phoneNumber.startsWith("1")) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    MyDialogContact employee = new MyDialogContact();
                    // Taken before the add; a skipped nameless entry does not change the size, so
                    // ids stay consecutive.
                    employee.setId(mContacts.size());
                    employee.setcName(contactName);
                    employee.setMobileNum(phoneNumber);
                    employee.setHide(0);
                    if (employee != null && !TextUtils.isEmpty(contactName)) {
                        mContacts.add(employee);
                    }
                }

                if (phoneCursor != null && !phoneCursor.isClosed()) {
                    phoneCursor.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same filtering as getPhoneContacts, applied to the SIM contact provider, except that spaces
     * are not stripped. A SIM number 138 0000 1111 therefore keeps its spaces.
     */
    private void getSIMContacts() {
        try {
            ContentResolver resolver = getContentResolver();
            Uri uri = Uri.parse("content://icc/adn");
            Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null);

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    // 得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        phoneNumber = phoneNumber.replace("+86", "").replace("_", "").replace("|", "").replace("-", "")
                                .replace("——", "");
                        if (!phoneNumber.startsWith("1")) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    MyDialogContact employee = new MyDialogContact();
                    employee.setId(mContacts.size());
                    employee.setcName(contactName);
                    employee.setMobileNum(phoneNumber);
                    employee.setHide(0);
                    if (employee != null && !TextUtils.isEmpty(contactName)) {
                        mContacts.add(employee);
                    }
                }

                if (phoneCursor != null && !phoneCursor.isClosed()) {
                    phoneCursor.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Binds the shared contact list to check-box rows without copying it, so the activity's
     * changes to mContacts are what it shows.
     */
    private class MyContactAdapter extends BaseAdapter {

        private ArrayList<MyDialogContact> mContacts;
        private MyContactAdapter oThis = this;
        private LayoutInflater inflater;

        public MyContactAdapter(ArrayList<MyDialogContact> mContacts, Activity activity1) {
            this.mContacts = mContacts;
            getLayoutInflater();
            inflater = LayoutInflater.from(activity1);
        }

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public MyDialogContact getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not the contact's own id.
            return position;
        }

        /**
         * Toggles the checked flag and redraws; an out-of-range position is caught and only
         * logged.
         */
        public void selectBox(int position) {
            try {
                boolean isCheck = mContacts.get(position).isChecked();
                mContacts.get(position).setChecked(!isCheck);
                oThis.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The first inflate caches the two child views on the row's tag so recycled rows skip
            // the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_mycontacts_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.dialog_mycontacts_item_box);
                holder.textView = (TextView) convertView.findViewById(R.id.dialog_mycontacts_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyDialogContact item = mContacts.get(position);
            if (item != null) {
                try {
                    holder.checkBox.setTag(item);
                    holder.checkBox.setChecked(item.isChecked());
                    // Rows show the name and number separated by a space.
                    holder.textView.setText(item.getcName() + " " + item.getMobileNum());
                    // Hidden contacts keep their list position, but their row is set GONE so it
                    // takes no space. Recycled rows are set back to VISIBLE here.
                    if (item.getHide() == 0) {
                        convertView.setVisibility(View.VISIBLE);
                    } else {
                        convertView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }

            return convertView;
        }

        public class ViewHolder {

            CheckBox checkBox;
            TextView textView;
        }

    }

}

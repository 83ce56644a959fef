/*
 * Lets the user search local contacts and customers by a text fragment and pick a contact to start
 * a new follow-up with. A search tap reads the input and the checked radio button, whose text
 * chooses a customer or a contact search. loadDataAsy runs that search through the content
 * resolver off the UI thread and collects result rows in mFound. onPostExecute then copies those
 * rows into mData, the list Contactdapter displays. Picking a row writes a bottom-button flag to
 * shared preferences and opens FollowAddActivity with that contact and customer.
 */
package com.bradatro.oa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.andriodddit.ui.DefaultBindObject;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.provider.Contact;
import com.bradatro.oa.provider.Customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FollowUpAddSearchActivity extends BaseActivity implements
	AdapterView.OnItemClickListener, IOaInterface {
    private TextView noDataSign;
    private EditText mInputEdit;
    private ImageView mSearch;
    private ListView mListView;
    private RadioGroup mSearchGroup;

    /**
     * Set when a search starts and reset to null in onPostExecute; onClick starts no new search
     * while it is set.
     */
    private loadDataAsy loadAsy;
    /**
     * Rows shown by the list; the same list object is handed to Contactdapter, so it is changed
     * only on the UI thread and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> mData;
    // Rows found by the background search; moved into mData on the UI thread in onPostExecute.
    private ArrayList<HashMap<String, Object>> mFound = new ArrayList<HashMap<String, Object>>();
    private Contactdapter mAdapter;

    /**
     * Keys of each result row map; both searches fill them, and the adapter and onItemClick read
     * them.
     */
    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String CUSTOMER_BRIEFNAME = "customer_briefname";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_follow_search);
	OaApplication application = (OaApplication) getApplication();
	initView();
    }

    // 初始化界面
    private void initView() {
	noDataSign = (TextView) findViewById(R.id.followup_search_no_data);
	mInputEdit = (EditText) findViewById(R.id.search_edit);
	mSearch = (ImageView) findViewById(R.id.search_follow_btn);
	mListView = (ListView) findViewById(R.id.follow_search_list);
	mSearchGroup = (RadioGroup) findViewById(R.id.radioGroup_search_conditon);

	mData = new ArrayList<HashMap<String, Object>>();
	mAdapter = new Contactdapter(this, mData);
	mListView.setAdapter(mAdapter);
	mListView.setOnItemClickListener(this);
    }

    // 搜索按钮的点事件
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.search_follow_btn: {
		// An empty input only shows a toast, and no search runs.
		if (TextUtils.isEmpty(mInputEdit.getText())) {
		    Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
		    return;
		}
		int isCheckedId = mSearchGroup.getCheckedRadioButtonId();
		RadioButton radioButton = (RadioButton) findViewById(isCheckedId);
		// A tap while a search is running is dropped, not queued.
		if (loadAsy == null) {
		    invokData(mInputEdit.getText().toString(), radioButton
			    .getText().toString());
		}
		break;
	    }
	}
    }

    // 根据搜索按钮的文本，由此文本决定搜索条件
    private void invokData(String input, String condition) {
	// The list is cleared on the UI thread before the background task starts its search.
	mData.clear();
	mAdapter.notifyDataSetChanged();

	// The radio text is matched against string resources: the customer label selects mark 0 and
	// the contact label mark 1. Any other text starts no task and leaves the list cleared.
	if (condition.equals(getResources().getString(R.string.follow_custemer))) {
	    loadAsy = new loadDataAsy(0);
	    loadAsy.execute(input);
	} else if (condition.equals(getResources().getString(
		R.string.follow_contact))) {
	    loadAsy = new loadDataAsy(1);
	    loadAsy.execute(input);
	}
    }

    // 按联系人名字查询
    public void searchByContact(String input) {
	// Matches contacts whose name contains the input anywhere, so input "an" matches every name
	// holding "an".
	String where = " name like ? ";
	Cursor c = getContentResolver().query(Contact.CONTENT_URI,
		new String[] { "id", "name", "customer"},
		where, new String[] { "%" + input + "%" }, null);
	while (c.moveToNext()) {
	    // 联系人对应的客户的ID

	    String whe = "id =" + c.getString(c.getColumnIndex("customer"));
	    Cursor cursor = getContentResolver().query(Customer.CONTENT_URI,
		    new String[] { "id", "briefName" },whe, null,null);
	    // Only the first customer row is used, and a contact whose customer is not found adds no
	    // row, so there can be fewer results than matching contacts.
	    if (cursor.moveToNext()) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(CUSTOMER_ID, cursor.getString(cursor.getColumnIndex("id")));
		item.put(CUSTOMER_BRIEFNAME, cursor.getString(cursor.getColumnIndex("briefName")));
		item.put(CONTACT_ID, c.getString(c.getColumnIndex("id")));
		item.put(CONTACT_NAME, c.getString(c.getColumnIndex("name")));
		mFound.add(item);
	    }
	    // Each inner customer cursor is closed before the next contact is read, so at most one
	    // inner cursor is open at a time.
	    if (cursor != null && !cursor.isClosed()) {
		cursor.close();
	    }

	}

	if (c != null && !c.isClosed()) {
	    c.close();
	}
    }

    public void searchByCustemer(String input) {
	// Every customer whose brief name contains the input contributes one row per contact whose
	// customer column holds that customer's id.
	String where = " briefName like ? ";
	Cursor cursor = getContentResolver().query(Customer.CONTENT_URI,
		new String[] { "id", "briefName" }, where,
		new String[] { "%" + input + "%" },null);
	while (cursor.moveToNext()) {
	    String customerId = cursor.getString(cursor.getColumnIndex("id"));
	    // For two matching customers with 3 and 0 contacts, the result has 3 rows, all naming the
	    // first customer.
	    String whe = " customer =" + customerId;
	    Cursor c = getContentResolver()
		    .query(Contact.CONTENT_URI, new String[] {
			    "id", "name", "customer" },whe, null,null);

	    while (c.moveToNext()) {

		// These rows are added from the background thread into mFound; onPostExecute hands them
		// to the list the adapter reads.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put(CUSTOMER_ID, cursor.getString(cursor.getColumnIndex("id")));
		item.put(CUSTOMER_BRIEFNAME, cursor.getString(cursor.getColumnIndex("briefName")));
		item.put(CONTACT_ID, c.getString(c.getColumnIndex("id")));
		item.put(CONTACT_NAME, c.getString(c.getColumnIndex("name")));
		mFound.add(item);
	    }

	    if (c != null && !c.isClosed()) {
		c.close();
	    }
	}

	if (cursor != null && !cursor.isClosed()) {
	    cursor.close();
	}

    }
    /**
     * Reads the list passed in, which is the activity's mData, so results appear once mData is
     * filled and notifyDataSetChanged is called.
     */
    class Contactdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> mData;
	public Contactdapter(Context context,
		ArrayList<HashMap<String, Object>> mData) {
	    layoutInflater = LayoutInflater.from(context);
	    this.mData = mData;
	}

	@Override
	public int getCount() {
	    return mData.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
	    return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // Row ids are simply positions, because rows carry no numeric id of their own.
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHold viewHold = null;
	    // Rows are inflated once and then recycled, with the ViewHold stored in the tag to avoid
	    // repeated view lookups.
	    if (convertView == null) {
		viewHold = new ViewHold();
		convertView = layoutInflater.inflate(
			R.layout.activity_follow_search_item, null);
		viewHold.textViewCustomer = (TextView) convertView
			.findViewById(R.id.activity_follow_search_item_item_customer);
		viewHold.textViewName = (TextView) convertView
			.findViewById(R.id.activity_follow_search_item_item_contactname);
		convertView.setTag(viewHold);
	    } else {
		viewHold = (ViewHold) convertView.getTag();
	    }
	    HashMap<String, Object> item = mData.get(position);
	    if(item.get(CUSTOMER_BRIEFNAME) != null){
		viewHold.textViewCustomer.setText("客户名称:" + item.get(CUSTOMER_BRIEFNAME).toString());
	    }
	    if(item.get(CONTACT_NAME) != null){
		// A "|" in the contact name is shown as ":", so a stored "A|B" displays as "A:B".
		String name =  item.get(CONTACT_NAME).toString().replace("|", ":");
		viewHold.textViewName.setText("联系人名称:" + name);
	    }
	    return convertView;
	}

    }

    static class  ViewHold {
	TextView textViewCustomer;
	TextView textViewName;
    }

    private class loadDataAsy extends AsyncTask<String, Void, Void> {

	private ProgressDialog pd;
	/**
	 * A mark of 0 runs the customer search and 1 the contact search; any other value searches
	 * nothing.
	 */
	private int mark;

	public loadDataAsy(int mark) {
	    this.mark = mark;
	    Log.d("sql", "" + mark);
	}

	@Override
	protected void onPreExecute() {

	    // The dialog is cancelable, so back can dismiss it, but nothing here stops the search when
	    // that happens.
	    pd = ProgressDialog.show(FollowUpAddSearchActivity.this, null, "请稍后……",
		    false, true);
	}

	@Override
	protected Void doInBackground(String... params) {

	    super.onPreExecute();
	    // Both searches write into mFound, not mData, so the list the adapter reads is not changed
	    // from this background thread.
	    switch (mark) {
		case 0:
		    searchByCustemer(params[0]);
		    break;
		case 1:
		    searchByContact(params[0]);
		    break;
		default:
		    break;
	    }
	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    // Results move into mData here on the UI thread, and mFound is emptied because both
	    // searches only append to it.
	    mData.addAll(mFound);
	    mFound.clear();
	    if (pd != null && pd.isShowing()) {
		pd.dismiss();
	    }

	    // The empty-state text shows when the search found nothing.
	    if (mData.size() == 0) {
		noDataSign.setVisibility(View.VISIBLE);
	    } else if (mData.size() > 0) {
		noDataSign.setVisibility(View.GONE);
	    }
	    mAdapter.notifyDataSetChanged();
	    // Clearing loadAsy lets the next search tap start a new task.
	    loadAsy = null;
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Stores isShow and a bottom text under "tempBottomBtn"; commit writes them synchronously
	// before the add screen starts.
	@SuppressWarnings("static-access")
	SharedPreferences preferences = getSharedPreferences("tempBottomBtn",
		this.MODE_PRIVATE);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putBoolean("isShow", true);
	editor.putString("text", getResources().getString(R.string.edtext_bottom_text_for_followup));
	editor.commit();

	HashMap<String, Object> item = mData.get(position);
	Intent intent = new Intent(this, FollowAddActivity.class);
	Bundle b = new Bundle();

	// Both arrays keep the same order, contact first and customer second: "contact" holds the two
	// ids and "contactName" holds the contact name and the customer brief name.
	String[] arrayId = {(String) item.get(CONTACT_ID),(String) item.get(CUSTOMER_ID)};
	b.putStringArray("contact",arrayId);

	String[] arrayName = {(String) item.get(CONTACT_NAME), (String) item.get(CUSTOMER_BRIEFNAME)};
	b.putStringArray("contactName", arrayName);
	intent.putExtras(b);
	// The binding object starts the new follow-up with empty feedback and next content, and the
	// current time as the next follow-up date.
	DefaultBindObject bo  = new DefaultBindObject();
	bo.setAttribute("feedback", "");
	bo.setAttribute("nextFollowupContent", "");
	bo.setAttribute("nextFollowupDate", new Date());
	intent.putExtra("binding_object_extra", bo);
	startActivity(intent);
    }
}

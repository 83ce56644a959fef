/*
 * Lists the employees the user has called or texted in the last 15 days, newest first, with call
 * and SMS buttons on each row. Each onResume reloads the list in a fixed order. First it fills
 * mEmployees, keyed by mobile number, the first time only. Then it empties mContacts and scans the
 * call log and then the SMS store, keeping one Contact per number that exactly matches an
 * employee's stored mobile_num. Finally it builds a new adapter, which copies those Contacts into
 * a list sorted by date. Rows and buttons carry the Employee as a tag for the click handlers.
 */
package com.bradatro.oa.mycolleague;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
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
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.util.ContactUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Show all user's recent call log, include message and phone
 * 
 */
public class RecentActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "RecentActivity";
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms. Both scans multiply it by 15, giving a window of
	 * 1,296,000,000 ms back from the current time.
	 */
	private static final long DAY_OF_MS = 24 * 3600 * 1000L;  // day's milliseconds
	/**
	 * all system employees map
	 */
	private HashMap<String/*mobile_num*/, Employee/*employee*/> mEmployees = new HashMap<String, Employee>(0);
	/**
	 * all recent contacts map
	 */
	private HashMap<String/*mobile_num*/, Contact/*Contact*/> mContacts = new HashMap<String, Contact>(0);
	/**
	 * Recent contact list adapter
	 */
	private RecentContactAdapter mAdapter;
	/**
	 * Recent contact list view
	 */
	private ListView mListView;
	
	/**
	 * The order of these columns fixes the indexes getCallLog reads: 0 number, 1 cached name, 2
	 * type, 3 date, 4 duration.
	 */
	String[] projetion = new String[] {  
            android.provider.CallLog.Calls.NUMBER,  
            android.provider.CallLog.Calls.CACHED_NAME,  
            android.provider.CallLog.Calls.TYPE,  
            android.provider.CallLog.Calls.DATE,  
            android.provider.CallLog.Calls.DURATION  
    };  
	
	/**
	 * Used only to format dates for log output; Contact dates stay in epoch milliseconds.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_list);
		
		OaApplication app = (OaApplication) getApplication();
		
		mListView = (ListView) findViewById(R.id.recent_list);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Employees must be loaded before the scans, because both scans keep only numbers found in
		// mEmployees. The call log goes before SMS because the SMS pass may replace a call entry
		// with a newer message.
		getEmployee();
		mContacts.clear();
		getCallLog();
		getSmsInPhone();
	
		// A new adapter is built on every resume, so coming back to this screen after a call or
		// message shows it.
		mAdapter = new RecentContactAdapter(mContacts, this);
		mListView.setAdapter(mAdapter);
	}
	
	private void getEmployee() {
		// The query runs only while the map is empty, so employees are read once for each activity
		// instance and later resumes reuse them.
		if (mEmployees != null && mEmployees.size() <= 0) {
			// Rows with an empty mobile number are excluded, since the map is keyed by that
			// number.
			Cursor c = getContentResolver().query(Employee.EmployeeView.CONTENT_URI,
					null, "mobile_num <> \"\"", null, null);
			mEmployees.clear();
			while(c.moveToNext()) {
				
				// the employee id is the first column
				int _id = c.getInt(0);
				
				String cName = c.getString(c.getColumnIndex
						("c_name"));
				
				String eName = c.getString(c.getColumnIndex
						("e_name"));
				
				String empNum = c.getString(c.getColumnIndex
						("emp_num"));
				
				String mobileNum = c.getString(c.getColumnIndex
						("mobile_num"));
				
				String officeNum = c.getString(c.getColumnIndex
						("office_num"));
				
				String qqNum = c.getString(c.getColumnIndex
						("qq_num"));
				
				String email = c.getString(c.getColumnIndex
						("email"));
				
				int deptId = c.getInt(c.getColumnIndex
						("dept_id"));

				String deptName = c.getString(c.getColumnIndex
						("name"));
				
				boolean isFav = (c.getInt(c.getColumnIndex
						("is_fav_contact")) > 0) ? true : false;
				
				byte [] photo = c.getBlob(c.
						getColumnIndex("photo"));
				
				String sex =c.getString(c.getColumnIndex
						("sex"));
				
				Log.i("syrenia", "_id=" + _id + ", cName=" + cName + ", eName=" + eName
						 + ", empNum=" + empNum + ", mobileNum=" + mobileNum
						+ ", officeNum=" + officeNum + ", qqNum=" + qqNum
						+ ", email=" + email + ", deptId=" + deptId
						+ " , isFavContact=" + isFav + ", sex=" + sex);
				Employee emp = new Employee(_id, cName, eName, empNum,
						mobileNum, officeNum, qqNum, email, deptId, deptName,
						isFav, photo, sex, "");
				// Two employees with the same mobile number leave only the one read last in the
				// map.
				mEmployees.put(mobileNum, emp);
			}
			
			if (null != c && !c.isClosed()) c.close();
		}
	}
	
	private void getCallLog() {
		ContentResolver cr = getContentResolver();
        // Keeps only calls whose date falls inside the 15-day window measured from now.
        String where = android.provider.CallLog.Calls.DATE + ">" + (System.currentTimeMillis() - DAY_OF_MS * 15);
        
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, projetion, 
				where, null, android.provider.CallLog.Calls.DATE + " desc");  
		while (cursor.moveToNext()) {  
			String number = cursor.getString(0);
			String cacheName = cursor.getString(1);
        	String type = cursor.getString(2);
            long _date = cursor.getLong(3);
            Date d = new Date(_date);
            String date = dateFormat.format(d);
            String duration = cursor.getString(4);
            Log.i("f", "number=" + number + ". cacheName=" + cacheName +
            		". type=" + type + ". date=" + date
            		+ ". duration=" + duration);
            
            // Because rows come newest first, the first call kept for a number is its most recent
            // one, and later, older calls for that number are skipped. Numbers that are not an
            // employee's mobile_num are dropped.
            if (!mContacts.containsKey(number)) {
            	// only in employees map
            	if (mEmployees.containsKey(number)) {
            		final Contact contact = new Contact(number, _date, 
            				Contact.TYPE_CALL_LOG, mEmployees.get(number));
            		mContacts.put(number, contact);
            	}
            }
            
		}
		
		if (null != cursor && !cursor.isClosed()) cursor.close();  
	}
	
	public void getSmsInPhone() {  
		// Uses the same 15-day window, applied to the SMS store's date column.
		String where = "date>" + (System.currentTimeMillis() - DAY_OF_MS * 15);        
 
		Cursor cur = null;
	    try {    	
	    	ContentResolver cr = getContentResolver();  
	        
	        String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };  
	        Uri uri = Uri.parse("content://sms/");  
	        cur = cr.query(uri, projection, where, null, "date desc");  
	  
	        if (cur.moveToFirst()) {  
	            int index_Person = cur.getColumnIndex("person");  
	            int index_Address = cur.getColumnIndex("address");  
	            int index_Body = cur.getColumnIndex("body");  
	            int index_Date = cur.getColumnIndex("date");  
	            int index_Type = cur.getColumnIndex("type");  
	  
	            do {  
	                String name = cur.getString(index_Person);  
	                String phoneNumber = cur.getString(index_Address);
	                String strbody = cur.getString(index_Body);
	                // The date is read as text and parsed into epoch milliseconds, so it can be
	                // compared with call dates.
	                long _date = Long.parseLong(cur.getString(index_Date)); 
	                Date d = new Date(_date);
	                String date = dateFormat.format(d);
	                int typeId = cur.getInt(index_Type); 
	                // A number with no entry yet becomes an SMS entry, but only when it belongs to
	                // an employee.
	                if (!mContacts.containsKey(phoneNumber)) {
		            	// only in employees map
		            	if (mEmployees.containsKey(phoneNumber)) {
		            		final Contact contact = new Contact(phoneNumber, _date, 
		            				Contact.TYPE_SMS_LOG, mEmployees.get(phoneNumber));
		            		mContacts.put(phoneNumber, contact);
		            	}
		            } else {
		            	// if recent
		            	Contact _contact = mContacts.get(phoneNumber);
		            	// A number already listed keeps whichever event is newer. For example, a
		            	// call at 1000 ms and an SMS at 1500 ms leave an SMS entry dated 1500,
		            	// while an older SMS leaves the call in place. Entries exist only for
		            	// employee numbers, so the lookup here finds an employee.
		            	if (_contact != null && _contact.date < _date) {
		            		final Contact contact = new Contact(phoneNumber, _date, 
		            				Contact.TYPE_SMS_LOG, mEmployees.get(phoneNumber));
		            		mContacts.put(phoneNumber, contact);
		            	}
		            }
	            } while (cur.moveToNext());  
	  
	        }
	    } catch (SQLiteException ex) {  
	        // A query failure is only logged, and the list keeps whatever the call log scan
	        // produced.
	        Log.d("SQLiteException in getSmsInPhone", ex.getMessage());  
	    } finally {
	    	// Runs on success and on the SQLiteException path, so the cursor is closed either way.
	    	if (null != cur && !cur.isClosed()) cur.close();
	    }
	  
	}

	/**
	 * One list row: an employee, the number matched, the date of the newest call or SMS, and which
	 * of the two it was.
	 */
	private class Contact {
		public Employee employee;
		public String phoneNum;
		public long date;
		/**
		 * 1 - call
		 * 2 - sms
		 */
		public int type = TYPE_CALL_LOG;
		public static final int TYPE_CALL_LOG = 1;
		public static final int TYPE_SMS_LOG = 2;
		public Contact(String phoneNum, long date, int type, Employee employee) {
			this.phoneNum = phoneNum;
			this.date = date;
			this.type = type;
			this.employee = employee;
		}
	}
	
	private class RecentContactAdapter extends BaseAdapter {
		
		/**
		 * UI inflater
		 */
		private LayoutInflater mInflater; 
		/**
		 * Contact list
		 */
		private ArrayList<Contact> mContactsList = new ArrayList<Contact>(0);
		
		/**
		 * Copies the map's values into a list when the adapter is built, so later changes to
		 * mContacts do not reach this adapter until onResume builds a new one.
		 */
		public RecentContactAdapter(HashMap<String, Contact> contactsMap, Context context) {
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Iterator<Map.Entry<String, Contact>> iter = contactsMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Contact> entry = iter.next();
				Contact contact = entry.getValue();
				mContactsList.add(contact);
			}
			
			// newest first
			Collections.sort(mContactsList, new Comparator<Contact>() {
				public int compare(Contact lhs, Contact rhs) {
					// Returning 1 when lhs is older moves it later in the list, e.g. entries dated
					// 10 and 20 end up with 20 first.
					return (lhs.date < rhs.date) ? 1 : -1;
				}
			});
		}

		/**
		 * Fills a row from the employee attached to the Contact at this position. The call or SMS
		 * date itself is not shown.
		 */
		public void bindView(View view, int position) {
			
			Contact contact = mContactsList.get(position);
			Employee employee = contact.employee;
			
			int _id = employee.get_id();
			String cName = employee.getcName();
			String eName = employee.geteName();
			int deptId = employee.getDeptId();
			String deptName = employee.getDeptName();
			byte [] photo = employee.getPhoto();
			String sex =employee.getSex();
			String mobileNum = employee.getMobileNum();
			
			TextView department = (TextView) view.findViewById(R.id.department);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
			
			// English name first, then the Chinese name, separated by a space.
			name.setText(eName + " " + cName);
			department.setText(deptName);
			
			ContactUtil.bindPhoto(imgPhoto, sex);
			
			// As on the favorites screen, the row and both buttons carry the same Employee tag for
			// onItemClick and onClick.
			view.setTag(employee);
			
			ImageView btnPhone = (ImageView) view.findViewById(R.id.btn_phone);
			btnPhone.setTag(employee);
			btnPhone.setOnClickListener(RecentActivity.this);
			
			ImageView btnSms = (ImageView) view.findViewById(R.id.btn_sms);
			btnSms.setTag(employee);
			btnSms.setOnClickListener(RecentActivity.this);
			
			if (TextUtils.isEmpty(mobileNum)) {
				btnSms.setVisibility(View.INVISIBLE);
				btnPhone.setVisibility(View.INVISIBLE);
			} else {
				btnSms.setVisibility(View.VISIBLE);
				btnPhone.setVisibility(View.VISIBLE);
			}
		}

		public View newView(ViewGroup parent) {
			View view = mInflater.inflate(R.layout.contact_item, 
					parent, false);
			return view;
		}

		/**
		 * The number of items in the list is the number of recent contacts.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
		    return mContactsList.size();
		}

		/**
		 * Returns the recent contact at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
		    return mContactsList.get(position);
		}

		/**
		 * Use the employee id as the item id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			Contact contact = mContactsList.get(position);
		    // The employee id is used as the item id, so two rows can share an id only if two
		    // numbers map to the same employee.
		    return (contact != null) ? contact.employee.get_id() : 0;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
		    // When convertView is not null, we can reuse it directly, there is no need
		    // to re-inflate it. We only inflate a new View when the convertView supplied
		    // by ListView is null.
		    if (convertView == null) {
		        // A new row is inflated only when the ListView has none to recycle. A recycled row
		        // is fully rebound below, including button visibility.
		        v = newView(parent);
		    } else {
		    	v = convertView;
		    }

		    // Bind the data to the row.
		    bindView(v, position);

		    return v;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemClick");
		// The tag comes from bindView, so the tapped row already holds its Employee.
		Employee employee = (Employee) view.getTag();
		ContactUtil.employeeDetail(RecentActivity.this, employee);
	}
	
	public void onClick(View v) {
		
		// The view id picks the action and the button's tag gives the employee whose mobile number
		// is used.
		int id = v.getId();
		
		if (id == R.id.btn_phone) {
			Employee employee = (Employee) v.getTag();
			ContactUtil.callPhone(RecentActivity.this, employee.getMobileNum());
		} else if (id == R.id.btn_sms) {
			Employee employee = (Employee) v.getTag();
			ContactUtil.sendSmsWithNumber(RecentActivity.this, employee.getMobileNum());
		}
	}
}

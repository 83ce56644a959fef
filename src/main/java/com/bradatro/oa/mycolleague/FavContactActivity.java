/*
 * Lists the employees marked as favorites, with call and SMS buttons on each row; tapping a row
 * opens that employee's detail screen. onCreate queries the employee view once and hands the
 * cursor to a CursorAdapter, which owns it until onDestroy releases it. While binding, each row is
 * turned into an Employee stored as a view tag, so the click handlers read the tag instead of the
 * cursor.
 */
package com.bradatro.oa.mycolleague;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.oa.BaseActivity;
import com.bradatro.oa.OaApplication;
import com.bradatro.oa.R;
import com.bradatro.oa.provider.Employee;
import com.bradatro.oa.util.ContactUtil;

public class FavContactActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "FavContactActivity";
	private ListView mListView;
	/**
	 * Holds the favorites cursor from onCreate until onDestroy closes it through changeCursor.
	 */
	private FavContactAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		OaApplication app = (OaApplication) getApplication();
		setContentView(R.layout.fav_list);
		
		mListView = (ListView) findViewById(R.id.fav_list);
		
		// Only rows with is_fav_contact above 0 are returned, ordered by emp_num. The cursor is
		// not closed here because the adapter keeps reading it while the list is shown.
		Cursor cursor = getContentResolver().query(Employee.EmployeeView.CONTENT_URI, 
				null, "is_fav_contact>0", null,
				"emp_num");
		
		mAdapter = new FavContactAdapter(FavContactActivity.this, cursor);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			// changeCursor(null) detaches the adapter and closes the cursor it held, so the query
			// result is released along with the screen.
			mAdapter.changeCursor(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Builds a full Employee for each bound row and attaches it as a tag, so clicks never touch
	 * the cursor, whose position moves as other rows bind.
	 */
	private class FavContactAdapter extends CursorAdapter {
		
		private LayoutInflater mInflater;
		
		public FavContactAdapter(Context context, Cursor c) {
			
			super(context, c);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// the employee id is the first column
			int _id = cursor.getInt(0);
			
			String cName = cursor.getString(cursor.getColumnIndex
					("c_name"));
			
			String eName = cursor.getString(cursor.getColumnIndex
					("e_name"));
			
			String empNum = cursor.getString(cursor.getColumnIndex
					("emp_num"));
			String mobileNum = cursor.getString(cursor.getColumnIndex
					("mobile_num"));
			String officeNum = cursor.getString(cursor.getColumnIndex
					("office_num"));
			String qqNum = cursor.getString(cursor.getColumnIndex
					("qq_num"));
			
			String email = cursor.getString(cursor.getColumnIndex
					("email"));
			
			int deptId = cursor.getInt(cursor.getColumnIndex
					("dept_id"));

			String deptName = cursor.getString(cursor.getColumnIndex
					("name"));
			
			// Any positive is_fav_contact value counts as a favorite, matching the query's
			// is_fav_contact>0 filter.
			boolean isFav = (cursor.getInt(cursor.getColumnIndex
					("is_fav_contact")) > 0) ? true : false;
			
			byte [] photo = cursor.getBlob(cursor.
					getColumnIndex("photo"));
			
			String sex =cursor.getString(cursor.getColumnIndex
					("sex"));
			

			// The Employee carries every column read above, so a tap can pass a complete record to
			// ContactUtil.employeeDetail.
			Employee employee = new Employee(_id, cName, eName, empNum,
					mobileNum, officeNum, qqNum, email, deptId, deptName,
					isFav, photo, sex, "");
			
			TextView department = (TextView) view.findViewById(R.id.department);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
			
			name.setText(eName + "(" + cName + ")");
			department.setText(deptName);
			
			ContactUtil.bindPhoto(imgPhoto, sex);
			
			// The row and both of its buttons share one Employee tag; onItemClick reads it from
			// the row and onClick reads it from the button.
			view.setTag(employee);
			
			ImageView btnPhone = (ImageView) view.findViewById(R.id.btn_phone);
			btnPhone.setTag(employee);
			btnPhone.setOnClickListener(FavContactActivity.this);
			
			ImageView btnSms = (ImageView) view.findViewById(R.id.btn_sms);
			btnSms.setTag(employee);
			btnSms.setOnClickListener(FavContactActivity.this);
			
			// Rows without a mobile number hide both buttons but keep their space, so every row
			// keeps the same layout.
			if (TextUtils.isEmpty(mobileNum)) {
				btnSms.setVisibility(View.INVISIBLE);
				btnPhone.setVisibility(View.INVISIBLE);
			} else {
				btnSms.setVisibility(View.VISIBLE);
				btnPhone.setVisibility(View.VISIBLE);
			}			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the ListView adds the row itself. Passing parent still
			// applies the layout's size parameters.
			View view = mInflater.inflate(R.layout.contact_item, 
					parent, false);
			return view;
		}
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "onItemClick");
		// bindView has already tagged the row, so the tapped row carries its Employee.
		Employee employee = (Employee) view.getTag();
		ContactUtil.employeeDetail(FavContactActivity.this, employee);
	}

	public void onClick(View v) {
		Log.i(TAG, "onClick");
		// Both buttons in every row share this listener: the view id picks the action and the
		// button's tag gives the employee.
		int id = v.getId();
		
		if (id == R.id.btn_phone) {
			Employee employee = (Employee) v.getTag();
			ContactUtil.callPhone(FavContactActivity.this, employee.getMobileNum());
		} else if (id == R.id.btn_sms) {
			Employee employee = (Employee) v.getTag();
			ContactUtil.sendSmsWithNumber(FavContactActivity.this, employee.getMobileNum());
		}
	}
}

/*
 * Static contact helpers that work through the caller's Context. They start the call, SMS and
 * colleague-detail screens, pick avatar drawables, write a contact into the system address book
 * and check it for duplicates. They also read and update the app's own Employee and Department
 * providers. Department rows are cached in a static list that refreshDepartmentFromDb refills and
 * getDepartments hands out directly.
 */
package com.bradatro.oa.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bradatro.oa.R;
import com.bradatro.oa.mycolleague.EmployeeDetailActivity;
import com.bradatro.oa.provider.Department;
import com.bradatro.oa.provider.Employee;

import java.util.ArrayList;

public class ContactUtil {

	/**
	 * ACTION_CALL dials at once instead of opening the dialer, so the app needs the call-phone
	 * permission or startActivity throws.
	 */
	public static void callPhone(Context context, String phone_number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone_number));
		context.startActivity(intent);
	}

	/**
	 * The extra keys, such as emp_id and is_fav, are the only link to the receiving activity, so
	 * any rename must be matched where the extras are read.
	 */
	public static void employeeDetail(Context context, Employee employee) {
		Intent intent = new Intent(context, EmployeeDetailActivity.class);
		intent.putExtra("emp_id", employee.get_id());
		intent.putExtra("ename", employee.geteName());
		intent.putExtra("cname", employee.getcName());
		intent.putExtra("dept_name", employee.getDeptName());
		intent.putExtra("emp_num", employee.getEmpNum());
		intent.putExtra("qq_num", employee.getQqNum());
		intent.putExtra("email", employee.getEmail());
		intent.putExtra("mobile_num", employee.getMobileNum());
		intent.putExtra("office_num", employee.getOfficeNum());
		intent.putExtra("photo", employee.getPhoto());
		intent.putExtra("sex", employee.getSex());
		intent.putExtra("is_fav", employee.isFavContact());
		context.startActivity(intent);
	}

	/**
	 * The smsto: URI opens a messaging app with the number filled in; nothing is sent.
	 */
	public static void sendSmsWithNumber(Context context, String number) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto"
				+ ":" + number));
		context.startActivity(sendIntent);
	}

	/**
	 * Only the exact strings 男 and 女 pick the male and female drawables; null or any other value
	 * gets the default icon.
	 */
	public static void bindPhoto(ImageView imgPhoto, String sex) {
		try {
			if (imgPhoto != null) {
				if ("男".equals(sex)) {
					imgPhoto.setImageResource(R.drawable.male);
				} else if ("女".equals(sex)) {
					imgPhoto.setImageResource(R.drawable.female);
				} else {
					imgPhoto.setImageResource(R.drawable.icon_default);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void bindDeptPhoto(ImageView imgPhoto) {
		if (imgPhoto != null) {
			imgPhoto.setImageResource(R.drawable.department);
		}
	}

	/**
	 * Builds one batch: first a raw contact with no account, then one data row for each non-empty
	 * field. Each data row is linked by back-reference to the result of that first insert. Any
	 * exception from applyBatch is printed and reported as false.
	 */
	public static boolean addContact(Context context, String name,
			String organisation, String phone, String email, String qq) {
		boolean result = false;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// This index is 0 because the raw contact insert is added first, and every data row refers
		// back to it.
		int rawContactInsertIndex = ops.size();
		// Disabling aggregation keeps the new raw contact from being merged into an existing
		// contact.
		ContentProviderOperation cpo = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE,
						RawContacts.AGGREGATION_MODE_DISABLED).build();
		ops.add(cpo);

		if (!TextUtils.isEmpty(name)) {
			ops.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name).build());
		}

		if (!TextUtils.isEmpty(organisation)) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Organization.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, organisation)
					.withValue(Organization.TYPE, Organization.TYPE_WORK)
					.build());
		}

		if (!TextUtils.isEmpty(phone)) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, phone)
					.withValue(Phone.TYPE, Phone.TYPE_HOME)
					.build());
		}
		if (!TextUtils.isEmpty(email)) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Email.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, email)
					.withValue(Email.TYPE, Email.TYPE_HOME)
					.build());
		}
		// The qq value is stored as an IM address with the QQ protocol.
		if (!TextUtils.isEmpty(qq)) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Im.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
					.withValue(Im.DATA, qq)
					.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ)
					.build());
		}

		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Removes every employee and department row, with no selection; the cached department list is
	 * not changed.
	 */
	public static void deleteAllContactData(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(Employee.CONTENT_URI, null, null);
		contentResolver.delete(Department.CONTENT_URI, null, null);
	}

	/**
	 * 检查是否已存在重名重号的记录
	 */
	public static boolean checkContact(Context context, String name,
			String mobileNum) {
		// 已存在
		boolean exist = true;
		// 返回满足条件的联系人列表
		String selection = Phone.DISPLAY_NAME + "=? and " + Phone.NUMBER
				+ "=? ";
		// Name and number must match exactly as stored, so the same number formatted differently
		// counts as not existing.
		String[] selectionArgs = { name, mobileNum };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				selection, selectionArgs, null);
		if (cursor.getCount() > 0) {
			exist = true;
		} else {
			exist = false;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return exist;
	}

	/**
	 * Sets is_fav_contact on the one Employee row with this _id; a null context does nothing.
	 */
	public static void favorite(Context context, boolean isFav, int _id) {
		if (context != null) {
			ContentValues values = new ContentValues();
			values.put("is_fav_contact", isFav);
			String where = BaseColumns._ID + "=?";
			String[] selectionArgs = { Integer.toString(_id) };
			context.getContentResolver().update(Employee.CONTENT_URI, values, where,
					selectionArgs);
		}
	}

	/**
	 * 部门列表
	 */
	public static ArrayList<Department> mDepartments = new ArrayList<Department>(
			0);

	/**
	 * Returns the shared list itself, not a copy, so callers see later refreshes.
	 */
	public static ArrayList<Department> getDepartments() {
		return mDepartments;
	}

	/**
	 * Reads columns 0, 1 and 2 by position as id, name and parent id, so the provider's default
	 * column order must match. The cache is cleared first and then rebuilt row by row.
	 */
	public static void refreshDepartmentFromDb(Context context) {
		Cursor c = context.getContentResolver().query(Department.CONTENT_URI, null, null,
				null, null);
		mDepartments.clear();
		while (c.moveToNext()) {
			int _id = c.getInt(0);
			String name = c.getString(1);
			int parentId = c.getInt(2);
			Log.i("exsyss", "_id=" + _id + ", name=" + name + ", parentId="
					+ parentId);
			Department department = new Department(_id, name, parentId);
			mDepartments.add(department);
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

}

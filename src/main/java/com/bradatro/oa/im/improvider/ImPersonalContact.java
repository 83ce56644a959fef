/*
 * Copies the phone's address book into the ImPersonalContact table through the app's content
 * provider. getContacts replaces the whole table in one pass, and the class holds no state.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.util.Log;

import com.bradatro.oa.im.imutil.CursorUtil;

/**
 * 手机通讯录中的联系人（姓名、号码），对应 ImPersonalContact 表
 */
@Entity(uriIdentity = 36, table = ImPersonalContact.TABLE_NAME, fields = { BaseColumns._ID, ImPersonalContact.NAME,
		ImPersonalContact.PHONE, ImPersonalContact.USER_NAME })
public class ImPersonalContact {

	public static final String TABLE_NAME = "ImPersonalContact";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	public static final String NAME = "name";
	public static final String PHONE = "phone";
	public static final String USER_NAME = "userName";

	/**
	 * 重新读取手机通讯录存入本表；没有读取权限时保留原有数据
	 */
	public static void getContacts(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			// A null cursor returns before the delete, so the existing rows survive.
			if (c == null) {
				return;
			}
			// All rows are deleted before the inserts, so a contact removed from the phone
			// disappears; this copy never fills USER_NAME.
			context.getContentResolver().delete(CONTENT_URI, null, null);
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				// Indexes 0 and 1 follow the projection order: display name, then number.
				values.put(NAME, c.getString(0));
				values.put(PHONE, c.getString(1));
				context.getContentResolver().insert(CONTENT_URI, values);
			}
		} catch (SecurityException e) {
			Log.d("syrenia_log", "no permission to read contacts");
		} finally {
			CursorUtil.close(c);
		}
	}
}

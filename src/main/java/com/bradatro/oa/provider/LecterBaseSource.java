/*
 * Keeps id and name pairs in the LecterBaseSource table: save inserts one object as a row, and
 * getBaseSource reads every row back as a list of maps keyed by ID and NAME. Neither method
 * reports failure to the caller; save returns null and getBaseSource returns the rows gathered so
 * far.
 */
package com.bradatro.oa.provider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

import java.util.ArrayList;
import java.util.HashMap;

@Entity(table = LecterBaseSource.TABLE_NAME, uriIdentity = 21, fields = {"_id", LecterBaseSource.ID, LecterBaseSource.NAME
		, "userName"
})
public class LecterBaseSource {

	public static final String TABLE_NAME = "LecterBaseSource";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);
	// ID and NAME are compile-time constants, so using them here and in @Entity before their
	// declaration still gives their values.
	public static final String[] PROJECTION = new String[]{"_id", LecterBaseSource.ID, LecterBaseSource.NAME
			, "userName"};
	public static final String ID = "id";
	public static final String NAME = "name";
	private Long id;
	private String name;

	public LecterBaseSource() {
	}

	public LecterBaseSource(Long id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// A null context or any exception from the insert gives null, so callers cannot tell a failed
	// insert from a missing context.
	public Uri save(Context mContext) {
		if (mContext == null) {
			return null;
		}
		ContentValues values = toContentValues();
		Uri uri = null;
		try {
			uri = mContext.getContentResolver().insert(CONTENT_URI, values);
		} catch (Exception e) {

		}
		return uri;
	}

	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// A null id is stored as NULL; _id and userName are not written.
		values.put(LecterBaseSource.ID, id);
		values.put(LecterBaseSource.NAME, name);
		return values;
	}

	public static ArrayList<HashMap<String, Object>> getBaseSource(Activity activity) {
		ArrayList<HashMap<String, Object>> baseSources = new ArrayList<HashMap<String, Object>>();
		// A null projection returns all columns, with rows in the provider's default order; a null
		// cursor yields an empty list.
		Cursor cursor = activity.getContentResolver().query(CONTENT_URI, null,
				null,
				null, null);
		if (null != cursor) {
			try {
				while (cursor.moveToNext()) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put(ID, cursor.getLong(cursor.getColumnIndex(LecterBaseSource.ID)));
					hashMap.put(NAME, cursor.getString(cursor.getColumnIndex(LecterBaseSource.NAME)));
					if (null != hashMap) {
						baseSources.add(hashMap);
					}
				}
			} catch (Exception e) {
				// An exception mid-loop keeps the maps already added, and finally still closes the
				// cursor.
				e.printStackTrace();
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return baseSources;
	}

	@Override
	public String toString() {
		return "LecterBaseSource [id=" + id + ", name=" + name + "]";
	}


}

/*
 * Maps rows of the UserContactsRoot table, reached at CONTENT_URI, to objects for each contacts
 * section, each with a name, a type and two flags. save writes those four columns as a new row,
 * and getUserContactsRoot reads every row back. drawableRes and intent are held only on the object
 * and are never written or read, so callers fill them after loading.
 */
package com.bradatro.oa.im.improvider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

@Entity(table = "UserContactsRoot", uriIdentity = 18, fields = {
		"_id", UserContactsRoot.NAME,
		UserContactsRoot.PAGEENABLED, UserContactsRoot.SEARCHENABLED,
		UserContactsRoot.TYPE, UserContactsRoot.USER_NAME })
public class UserContactsRoot implements Serializable {
	public static final String TABLE_NAME = "UserContactsRoot";
	public static final String USER_NAME = "userName";
	public static final String NAME = "name";
	public static final String PAGEENABLED = "pageEnabled";// 启用移动页面
	public static final String SEARCHENABLED = "searchEnabled";// 浏览权限
	public static final String TYPE = "type";

	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);
	public static final String[] PROJECTION = new String[] { // Projection
			"_id", NAME, PAGEENABLED, SEARCHENABLED, TYPE, USER_NAME };

	private String name;
	private boolean pageEnabled;
	private boolean searchEnabled;
	private String type;
	public int drawableRes;
	public Intent intent;

	public String getName() {
		return name;
	}

	public boolean isPageEnabled() {
		return pageEnabled;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPageEnabled(boolean pageEnabled) {
		this.pageEnabled = pageEnabled;
	}

	public boolean isSearchEnabled() {
		return searchEnabled;
	}

	public void setSearchEnabled(boolean searchEnabled) {
		this.searchEnabled = searchEnabled;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDrawableRes() {
		return drawableRes;
	}

	public void setDrawableRes(int drawableRes) {
		this.drawableRes = drawableRes;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	// Returns null for a null context or when the insert throws, because the exception is
	// discarded.
	public Uri save(Context mContext) {
		if (mContext == null)
			return null;
		final ContentValues cv = this.toContentValues();
		Uri uri = null;
		try {
			uri = mContext.getContentResolver()
					.insert(UserContactsRoot.CONTENT_URI, cv);
		} catch (Exception e) {

		}
		return uri;
	}

	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(NAME, this.name);
		// The flags are written as Boolean values. getUserContactsRoot reads them back as ints,
		// where any value above 0 counts as true; the userName column is not set.
		values.put(PAGEENABLED, Boolean.valueOf(this.pageEnabled));
		values.put(SEARCHENABLED, Boolean.valueOf(this.searchEnabled));
		values.put(TYPE, this.type);
		return values;
	}

	/**
	 * 根据数据库表UserContactsRoot区分展示通讯录
	 */
	public static ArrayList<com.bradatro.oa.im.improvider.UserContactsRoot> getUserContactsRoot(
			Activity mActivity) {
		// The list is never null. A null cursor, or an exception while reading, returns whatever
		// rows were read so far, possibly none.
		ArrayList<com.bradatro.oa.im.improvider.UserContactsRoot> mData = new ArrayList<com.bradatro.oa.im.improvider.UserContactsRoot>();
		Cursor cursor = null;
		try {
			// With no selection or sort order, every row comes back in whatever order the provider
			// gives.
			cursor = mActivity.getContentResolver().query(
					UserContactsRoot.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					com.bradatro.oa.im.improvider.UserContactsRoot item = new com.bradatro.oa.im.improvider.UserContactsRoot();
					item.setName(cursor.getString(cursor.getColumnIndex(NAME)));
					item.setSearchEnabled(cursor.getInt(cursor
							.getColumnIndex(SEARCHENABLED)) > 0);
					item.setPageEnabled(cursor.getInt(cursor
							.getColumnIndex(PAGEENABLED)) > 0);
					item.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
					mData.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return mData;
	}

	@Override
	public String toString() {
		// Leaves out drawableRes and intent.
		return "UserContactsRoot [name=" + name + ", pageEnabled="
				+ pageEnabled + ", searchEnabled=" + searchEnabled + ", type="
				+ type + "]";
	}


}

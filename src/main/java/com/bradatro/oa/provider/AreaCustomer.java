/*
 * Maps one customer area row to the OaProviders content provider. The constants name the table and
 * its columns, and save inserts the id, parent id and name through the ContentResolver. The
 * content URI's path is the table name appended to the provider authority.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

/**
 * 客户地区（树形基础数据，parentId 为 -1 的是根）
 */
@Entity(table = AreaCustomer.TABLE_NAME, uriIdentity = 6, fields = {"_id", AreaCustomer.ID, AreaCustomer.PARENT_ID, AreaCustomer.NAME, "userName"})
public class AreaCustomer {

	public static final String TABLE_NAME = "AreaCustomer";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);
	public static final String ID = "id";
	public static final String PARENT_ID = "parentId";
	public static final String NAME = "name";

	private int id;
	private int parentId;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Only the three area columns are written; the other columns listed in @Entity are not set
	// here. Returns whatever URI the resolver's insert gives back.
	public Uri save(Context context) {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(PARENT_ID, parentId);
		values.put(NAME, name);
		return context.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public String toString() {
		// Text form listing the three fields.
		return "AreaCustomer [id=" + id + ", parentId=" + parentId + ", name=" + name + "]";
	}
}

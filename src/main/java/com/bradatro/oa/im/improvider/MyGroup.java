/*
 * Maps one group row of the content provider to a serializable object and back. Reading goes
 * through getGroupFromCursor, which pulls every column by name from the cursor's current row.
 * getGroupItemFromId wraps it in a single-row query by entity id and always closes the cursor.
 * Writing goes through toContentValues, which save inserts as a new row, returning the provider's
 * Uri. Groups sort by name, with null names treated as empty.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 群组，对应 MyGroup 表；type 为 GroupChatEnum 的名称（D 部门、G 企业、P 个人）
 */
@Entity(uriIdentity = 16, table = MyGroup.TABLE_NAME, fields = {
		BaseColumns._ID, MyGroup.ENTITY_ID, MyGroup.NAME, MyGroup.REMARK, MyGroup.ADMIN_ID, MyGroup.ADMIN_NAME,
		MyGroup.TYPE, MyGroup.GROUP_SIZE, MyGroup.AVAILABLE, MyGroup.CREATE_DATE, MyGroup.USER_NAME })
public class MyGroup implements Serializable, Comparable<MyGroup> {

	public static final String TABLE_NAME = "MyGroup";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	public static final String ENTITY_ID = "entityID";
	public static final String NAME = "name";
	public static final String REMARK = "remark";
	public static final String ADMIN_ID = "adminId";
	public static final String ADMIN_NAME = "adminName";
	public static final String TYPE = "type";
	public static final String GROUP_SIZE = "groupSize";
	public static final String AVAILABLE = "available";
	public static final String CREATE_DATE = "createDate";
	public static final String USER_NAME = "userName";

	private String entityID;
	private String name;
	private String remark;
	private String adminId;
	private String adminName;
	private String type;
	private int groupSize;
	private boolean available;
	private Date createDate;

	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * 读取游标当前行
	 */
	public static MyGroup getGroupFromCursor(Cursor c) {
		// The caller must already have moved the cursor onto a row; this method neither moves nor
		// closes it.
		MyGroup g = new MyGroup();
		g.entityID = c.getString(c.getColumnIndex(ENTITY_ID));
		g.name = c.getString(c.getColumnIndex(NAME));
		g.remark = c.getString(c.getColumnIndex(REMARK));
		g.adminId = c.getString(c.getColumnIndex(ADMIN_ID));
		g.adminName = c.getString(c.getColumnIndex(ADMIN_NAME));
		g.type = c.getString(c.getColumnIndex(TYPE));
		g.groupSize = c.getInt(c.getColumnIndex(GROUP_SIZE));
		// The stored integer becomes a boolean: any positive value is true, so 1 reads as true and
		// 0 or a negative value as false.
		g.available = c.getInt(c.getColumnIndex(AVAILABLE)) > 0;
		String d = c.getString(c.getColumnIndex(CREATE_DATE));
		// Null or empty date text leaves createDate null instead of calling the parser;
		// toContentValues mirrors this by leaving the column out when createDate is null.
		if (!TextUtils.isEmpty(d)) {
			g.createDate = DateUtil.stringToDate(d);
		}
		return g;
	}

	/**
	 * 按群 id 读取，不存在时返回 null
	 */
	public static MyGroup getGroupItemFromId(Context context, String groupId) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(CONTENT_URI, null, ENTITY_ID + " = ?", new String[] { groupId }, null);
			// moveToNext steps from before-first onto the first row; only that first match is
			// converted and further matches are ignored.
			return c != null && c.moveToNext() ? getGroupFromCursor(c) : null;
		} finally {
			CursorUtil.close(c);
		}
	}

	public Uri save(Context context) {
		// save always calls insert and never update, so how a duplicate entity id is handled is up
		// to the provider.
		return context.getContentResolver().insert(CONTENT_URI, toContentValues());
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ENTITY_ID, entityID);
		values.put(NAME, name);
		values.put(REMARK, remark);
		values.put(ADMIN_ID, adminId);
		values.put(ADMIN_NAME, adminName);
		values.put(TYPE, type);
		values.put(GROUP_SIZE, groupSize);
		// The boolean is stored as given and reads back through the positive-integer check in
		// getGroupFromCursor.
		values.put(AVAILABLE, available);
		if (createDate != null) {
			values.put(CREATE_DATE, DateUtil.dateToString(createDate));
		}
		return values;
	}

	@Override
	public int compareTo(MyGroup another) {
		// Null names compare as empty strings, so unnamed groups sort first. String.compareTo is
		// case-sensitive and orders by UTF-16 code unit, so "B" sorts before "a".
		String a = name == null ? "" : name;
		String b = another.name == null ? "" : another.name;
		return a.compareTo(b);
	}
}

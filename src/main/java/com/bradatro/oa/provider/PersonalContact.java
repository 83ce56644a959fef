/*
 * Holds one personal contact and moves it between the server's JSON, the local PersonalContact
 * table and the object. getPersonalJsonObjLoad is the single conversion from fields to JSON and
 * feeds save; reading goes back through EntityRows, which yields JSON with string values rather
 * than objects. savePersonalContactList syncs a list by deleting each contact's row with the same
 * server id before inserting it, so a contact with an id appears once.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradatro.oa.im.imenum.SexEnum;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 个人通讯录联系人，对应 PersonalContact 表；列名与服务器 JSON 的键相同
 */
@Entity(table = PersonalContact.TABLE_NAME, uriIdentity = 34, fields = { "_id", "id", "userId", "name", "company", "department", "duty", "phone", "mobile", "email", "qq", "address", "favorite", "note", "sex", "birthday", "createTime", "userName" })
public class PersonalContact implements Serializable, Cloneable {

	// CONTENT_URI ends with the table name, so inserts, deletes and queries here address the same
	// table that @Entity creates.
	public static final String TABLE_NAME = "PersonalContact";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	/** 读取为 JSON 时的列 */
	public static final String[] PROJECTION = { "id", "userId", "name", "company", "department", "duty", "phone", "mobile", "email", "qq", "address", "favorite", "note", "sex", "birthday", "createTime" };

	// Fields stay null until set and are then left out of the JSON and of saved rows; setId takes
	// a primitive, so id cannot be set back to null.
	private Long id;
	private String userId;
	private String name;
	private String company;
	private String department;
	private String duty;
	private String phone;
	private String mobile;
	private String email;
	private String qq;
	private String address;
	private String favorite;
	private String note;
	// sex is written as the constant's name(), so renaming a SexEnum constant changes what is
	// stored and sent; its column is text.
	private SexEnum sex;
	// Dates are stored and sent as DateUtil.dateToString strings in text columns.
	private Date birthday;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public SexEnum getSex() {
		return sex;
	}

	public void setSex(SexEnum sex) {
		this.sex = sex;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * 服务器格式的 JSON（与表中各列相同），也用于提交
	 */
	public JSONObject getPersonalJsonObjLoad() {
		// JSONObject.put drops null values, so only set fields appear; a contact with only a name
		// set yields one key.
		JSONObject json = new JSONObject();
		EntityRows.put(json, "id", id);
		EntityRows.put(json, "userId", userId);
		EntityRows.put(json, "name", name);
		EntityRows.put(json, "company", company);
		EntityRows.put(json, "department", department);
		EntityRows.put(json, "duty", duty);
		EntityRows.put(json, "phone", phone);
		EntityRows.put(json, "mobile", mobile);
		EntityRows.put(json, "email", email);
		EntityRows.put(json, "qq", qq);
		EntityRows.put(json, "address", address);
		EntityRows.put(json, "favorite", favorite);
		EntityRows.put(json, "note", note);
		EntityRows.put(json, "sex", sex == null ? null : sex.name());
		EntityRows.put(json, "birthday", birthday == null ? null : DateUtil.dateToString(birthday));
		EntityRows.put(json, "createTime", createTime == null ? null : DateUtil.dateToString(createTime));
		return json;
	}

	public Uri save(Context context) {
		// Each call inserts a new row and never updates an existing one; missing keys leave those
		// columns NULL.
		ContentValues values = new ContentValues();
		JSONObject json = getPersonalJsonObjLoad();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			// optString converts each value to text, for example id 15 to "15"; the integer id
			// column turns it back into a number through SQLite affinity.
			values.put(key, json.optString(key));
		}
		return context.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy: the clone shares the mutable Date objects with the original; the
			// exception cannot occur because the class implements Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public static String getContactTitle(String[] titles, String[] names, String field) {
		// Gives the title at the position of field in names, or an empty string when it is absent.
		return EntityRows.title(titles, names, field);
	}

	public static JSONObject getJsonFromDb(Cursor c, String[] attrs) {
		// Reads the cursor's current row, advancing a fresh cursor first; values are strings and
		// NULL columns are omitted, so the keys can differ from getPersonalJsonObjLoad.
		return EntityRows.toJson(c, attrs);
	}

	public static JSONArray getLocDataFromDb(Context context, JSONObject params, int start, int limit) {
		// Filters by a LIKE match on name when params has a non-empty name, pages by _id from
		// offset start, and returns the PROJECTION columns without _id and userName.
		return EntityRows.page(context, CONTENT_URI, PROJECTION, "name", params, start, limit);
	}

	/**
	 * 本地保存（按服务器 id 替换）
	 */
	public static void savePersonalContactList(Context context, ArrayList<PersonalContact> list) {
		// A null list does nothing.
		if (list == null) {
			return;
		}
		for (PersonalContact contact : list) {
			// Deleting by server id first makes the insert a replace; a contact without id is only
			// inserted, so repeated saves of it add rows.
			if (contact.getId() != null) {
				context.getContentResolver().delete(CONTENT_URI, CursorUtil.getWhere("id", contact.getId()), null);
			}
			contact.save(context);
		}
	}
}

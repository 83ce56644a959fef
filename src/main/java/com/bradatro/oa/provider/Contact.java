/*
 * Maps a customer contact between the server's JSON, the local Contact table behind the
 * OaProviders provider, and Java fields. saveContactList stores server data, replacing rows by
 * server id through save. getCusContacts reads a customer's rows back by turning each cursor row
 * into JSON with the JSONaRRaTTRIBUTE columns and parsing it through JsonAnalysis. getJsonObjLoad
 * builds the object sent to the server, and the static helpers hand paging, titles and row
 * conversion to EntityRows.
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
import com.bradatro.oa.util.JsonAnalysis;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 客户联系人，对应 Contact 表；列名与服务器 JSON 的键相同，customer 列与 customerId 相同
 */
@Entity(table = Contact.TABLE_NAME, uriIdentity = 2, fields = { "_id", "id", "customerId", "customer", "customerName",
		"name", "title", "phone", "mobilePhone", "email", "sex", "remark", "createDate", "userName" })
public class Contact implements Serializable, Cloneable {

	public static final String TABLE_NAME = "Contact";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	/** 读取为 JSON 时的列 */
	public static final String[] JSONaRRaTTRIBUTE = { "id", "customerId", "customerName", "name", "title", "phone",
			"mobilePhone", "email", "sex", "remark", "createDate" };

	private Long id;
	private Long customerId;
	private String customerName;
	private String name;
	private String title;
	private String phone;
	private String mobilePhone;
	private String email;
	// sex is stored and sent as the enum constant's name(), or as null when unset.
	private SexEnum sex;
	private String remark;
	private Date createDate;

	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public SexEnum getSex() {
		return sex;
	}

	public void setSex(SexEnum sex) {
		this.sex = sex;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * 提交给服务器的 JSON
	 */
	public JSONObject getJsonObjLoad() {
		// customerName and createDate are left out of this object; only the fields put here are
		// sent.
		JSONObject json = new JSONObject();
		EntityRows.put(json, "id", id);
		EntityRows.put(json, "customerId", customerId);
		EntityRows.put(json, "name", name);
		EntityRows.put(json, "title", title);
		EntityRows.put(json, "phone", phone);
		EntityRows.put(json, "mobilePhone", mobilePhone);
		EntityRows.put(json, "email", email);
		EntityRows.put(json, "sex", sex == null ? null : sex.name());
		EntityRows.put(json, "remark", remark);
		return json;
	}

	public Uri save(Context context) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("customerId", customerId);
		values.put("customer", customerId);
		values.put("customerName", customerName);
		values.put("name", name);
		values.put("title", title);
		values.put("phone", phone);
		values.put("mobilePhone", mobilePhone);
		values.put("email", email);
		values.put("sex", sex == null ? null : sex.name());
		values.put("remark", remark);
		// createDate is written as text from DateUtil.dateToString only when present. A contact
		// without one leaves that column out of the insert.
		if (createDate != null) {
			values.put("createDate", DateUtil.dateToString(createDate));
		}
		// Each call inserts a new row and does not look for an existing row with the same id,
		// which is why saveContactList deletes first.
		return context.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public Object clone() {
		try {
			// Object.clone makes a shallow copy. The strings and enum are immutable, but the copy
			// shares the same createDate object with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Contact implements Cloneable, so this branch is not reached.
			throw new AssertionError(e);
		}
	}

	public static void clearContact(Context context) {
		// A null selection deletes every row in the table, for all customers.
		context.getContentResolver().delete(CONTENT_URI, null, null);
	}

	public static String getContactTitle(String[] titles, String[] names, String field) {
		return EntityRows.title(titles, names, field);
	}

	public static JSONObject getJsonFromDb(Cursor c, String[] attrs) {
		return EntityRows.toJson(c, attrs);
	}

	public static JSONArray getLocDataFromDb(Context context, JSONObject params, int start, int limit) {
		// Each returned row carries the JSONaRRaTTRIBUTE columns, the same set getCusContacts
		// reads.
		return EntityRows.page(context, CONTENT_URI, JSONaRRaTTRIBUTE, "name", params, start, limit);
	}

	/**
	 * 本地保存的联系人（按服务器 id 替换）
	 */
	public static void saveContactList(Context context, ArrayList<Contact> list) {
		// A null list is ignored, and an empty list does nothing.
		if (list == null) {
			return;
		}
		for (Contact contact : list) {
			// Deleting before each save keeps one row per server id. If the list holds the same id
			// twice, the later contact replaces the earlier one. A contact with a null id is
			// inserted without removing anything.
			if (contact.getId() != null) {
				context.getContentResolver().delete(CONTENT_URI, CursorUtil.getWhere("id", contact.getId()), null);
			}
			contact.save(context);
		}
	}

	/**
	 * 本地保存的某客户的联系人
	 */
	public static ArrayList<Contact> getCusContacts(Context context, String customerId) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		// All columns are queried, but only those in JSONaRRaTTRIBUTE are copied into the JSON
		// that JsonAnalysis parses.
		Cursor c = context.getContentResolver().query(CONTENT_URI, null, CursorUtil.getWhere("customerId", customerId),
				null, null);
		try {
			// A null cursor yields an empty list.
			while (c != null && c.moveToNext()) {
				list.add(JsonAnalysis.getContactItem(EntityRows.toJson(c, JSONaRRaTTRIBUTE)));
			}
		} finally {
			// The finally block closes the cursor even when parsing a row throws.
			CursorUtil.close(c);
		}
		return list;
	}
}

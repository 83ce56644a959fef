/*
 * Maps a follow-up record between three forms: this object's fields, a row in the imFollowup table
 * reached through the app's content provider, and a JSON object. save writes a row through
 * toContentValues, with dates turned into strings by DateUtil. getFollowUp reads a row back and
 * parses those strings into dates. getFollowUpList first collects the ids of rows whose stored
 * contact date contains a given string, then loads each row again through getFollowUp. compareTo
 * orders records so the newest createDate comes first.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation's field list must match PROJECTION. toContentValues fills every column in it
 * except "_id" and "userName", which it never sets.
 */
@Entity(table = FollowUp.TABLE_NAME, uriIdentity = 5, fields = {"_id",
		FollowUp.ID, FollowUp.CONTACT,FollowUp.CUSTOMER,FollowUp.SALES
,FollowUp.CONTACTDATE,FollowUp.CONTACTMETHOD,FollowUp.CONTACTMETHODNAME
,FollowUp.CONTENT,FollowUp.FEEDBACK
,FollowUp.CREATEUSERNAME,FollowUp.CREATEDATE
,FollowUp.NEXTFOLLOWUPCONTENT,FollowUp.NEXTFOLLOWUPDATE
	,FollowUp.CONTACTNAME,FollowUp.CUSTOMERNAME
	,"userName"
	,FollowUp.SIGNID
})
public class FollowUp implements Serializable,Cloneable,Comparable<FollowUp> {

	public static final String TABLE_NAME = "imFollowup";

	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);
	// This has the same columns, in the same order, as the @Entity field list, so change both
	// together.
	public static final String[] PROJECTION = new String[]{"_id", FollowUp.ID, FollowUp.CONTACT, FollowUp.CUSTOMER, FollowUp.SALES
			, FollowUp.CONTACTDATE, FollowUp.CONTACTMETHOD, FollowUp.CONTACTMETHODNAME
			, FollowUp.CONTENT, FollowUp.FEEDBACK
			, FollowUp.CREATEUSERNAME, FollowUp.CREATEDATE
			, FollowUp.NEXTFOLLOWUPCONTENT, FollowUp.NEXTFOLLOWUPDATE
			, FollowUp.CONTACTNAME, FollowUp.CUSTOMERNAME
			, "userName"
			, FollowUp.SIGNID};
	// These column names are also the JSON keys in getJson. Renaming one changes both the table
	// column and the JSON key.
	public static final String ID = "id";
	public static final String CONTACT = "contact";
	public static final String CUSTOMER = "customer";
	public static final String SIGNID = "signId";
	public static final String CUSTOMERNAME = "customerName";
	public static final String CONTACTNAME = "contactName";
	public static final String SALES = "sales";
	public static final String CONTACTDATE = "contactDate";
	public static final String CONTACTMETHOD = "contactMethod";
	public static final String CONTACTMETHODNAME = "contactMethodName";
	public static final String CONTENT = "content";
	public static final String FEEDBACK = "feedback";
	public static final String CREATEUSERNAME = "createUserName";
	public static final String CREATEDATE = "createDate";
	public static final String NEXTFOLLOWUPCONTENT = "nextFollowupContent";
	public static final String NEXTFOLLOWUPDATE = "nextFollowupDate";
	// The numeric fields use wrapper types so they can be null. getJson treats null as "leave this
	// key out".
	private Long id;

	private Long contact;

	private Long customer;

	private Long signId;

	private String customerName;
	private String contactName;

	private String sales;

	private Date contactDate;

	private Long contactMethod;
	private String contactMethodName;
	private String content;

	private String feedback;

	private String createUserName;
	private Date createDate;

	private String nextFollowupContent;

	private Date nextFollowupDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getContact() {
		return contact;
	}

	public void setContact(Long contact) {
		this.contact = contact;
	}

	public Long getCustomer() {
		return customer;
	}

	public void setCustomer(Long customer) {
		this.customer = customer;
	}

	public Long getSignId() {
		return signId;
	}

	public void setSignId(Long signId) {
		this.signId = signId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public Date getContactDate() {
		return contactDate;
	}

	public void setContactDate(Date contactDate) {
		this.contactDate = contactDate;
	}

	public Long getContactMethod() {
		return contactMethod;
	}

	public void setContactMethod(Long contactMethod) {
		this.contactMethod = contactMethod;
	}

	public String getContactMethodName() {
		return contactMethodName;
	}

	public void setContactMethodName(String contactMethodName) {
		this.contactMethodName = contactMethodName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getNextFollowupContent() {
		return nextFollowupContent;
	}

	public void setNextFollowupContent(String nextFollowupContent) {
		this.nextFollowupContent = nextFollowupContent;
	}

	public Date getNextFollowupDate() {
		return nextFollowupDate;
	}

	public void setNextFollowupDate(Date nextFollowupDate) {
		this.nextFollowupDate = nextFollowupDate;
	}

	// This builds only the fields listed below. id, sales, contactName, customerName,
	// createUserName and createDate are never written to the JSON.
	public JSONObject getJson() {
		JSONObject mObject = new JSONObject();
		try {
			// The contact id is written twice, under "contact" and under "contactId", so both keys
			// carry the same number.
			if (getContact() != null) {//跟进人
				mObject.put(CONTACT, getContact());
				mObject.put("contactId", getContact());
			}
			if (getCustomer() != null) {
				mObject.put(CUSTOMER, getCustomer());
			}

			if (getContactDate() != null) {//跟进日期
				mObject.put(CONTACTDATE, DateUtil.dateToString(getContactDate()));
			}
			if (getContactMethod() != null) {
				mObject.put(CONTACTMETHOD, getContactMethod());
			}
			// For strings, TextUtils.isEmpty skips both null and "", so an empty text field adds
			// no key at all rather than an empty value.
			if (!TextUtils.isEmpty(getContactMethodName())) {
				mObject.put(CONTACTMETHODNAME, getContactMethodName());
			}
			if (!TextUtils.isEmpty(getContent())) {//跟进内容
				mObject.put(CONTENT, getContent());
			}
			if (!TextUtils.isEmpty(getFeedback())) {//客户反馈
				mObject.put(FEEDBACK, getFeedback());
			}
			if (!TextUtils.isEmpty(getNextFollowupContent())) {//下次跟进计划
				mObject.put(NEXTFOLLOWUPCONTENT, getNextFollowupContent());
			}
			if (getNextFollowupDate() != null) {//下次跟进日期
				mObject.put(NEXTFOLLOWUPDATE, DateUtil.dateToString(getNextFollowupDate()));
			}
			if (signId != null) {
				mObject.put(SIGNID, signId);
			}
		} catch (JSONException e) {
			// On a JSONException the keys already put stay in place, and that partly filled object
			// is still returned.
			e.printStackTrace();
		}
		return mObject;
	}

	// This returns null for a null context. Otherwise it returns whatever uri the provider's
	// insert returns. Each call asks for a new insert.
	public Uri save(Context mContext) {
		if (mContext == null) {
			return null;
		}
		ContentValues values = toContentValues();
		return mContext.getContentResolver().insert(CONTENT_URI,
				values);
	}

	// Every field is put, including nulls. The three dates go through DateUtil.dateToString, which
	// is the same format getFollowUp parses back with stringToDate.
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(FollowUp.ID, id);
		values.put(FollowUp.CONTACT, contact);
		values.put(FollowUp.CUSTOMER, customer);
		values.put(FollowUp.SIGNID, signId);
		values.put(FollowUp.CONTACTNAME, contactName);
		values.put(FollowUp.CUSTOMERNAME, customerName);
		values.put(FollowUp.SALES, sales);
		values.put(FollowUp.CONTACTDATE, DateUtil.dateToString(contactDate));
		values.put(FollowUp.CONTACTMETHOD, contactMethod);
		values.put(FollowUp.CONTACTMETHODNAME, contactMethodName);
		values.put(FollowUp.CONTENT, content);
		values.put(FollowUp.FEEDBACK, feedback);
		values.put(FollowUp.CREATEUSERNAME, createUserName);
		values.put(FollowUp.CREATEDATE, DateUtil.dateToString(createDate));
		values.put(FollowUp.NEXTFOLLOWUPCONTENT, nextFollowupContent);
		values.put(FollowUp.NEXTFOLLOWUPDATE, DateUtil.dateToString(nextFollowupDate));
		return values;
	}

	// This returns null for a null context, and an empty list when nothing matches.
	public static ArrayList<FollowUp> getFollowUpList(Context mContext, String createdate) {
		if (mContext == null) {
			return null;
		}
		ArrayList<FollowUp> list = new ArrayList<FollowUp>();
		// 把跟进也的id全遍历出来
		StringBuilder mBuilder = new StringBuilder();
		// The argument is wrapped as "%"+createdate+"%", so any stored contactDate that contains
		// it matches. A shorter string, such as just a year and month, therefore matches every
		// record in that month. The value travels as a selection argument, not as part of the SQL
		// text.
		mBuilder.append(" contactDate");
		mBuilder.append(" like ? ");
		Cursor cursor = mContext.getContentResolver().query(
				FollowUp.CONTENT_URI, null,
				mBuilder.toString(), new String[]{"%" + createdate + "%"}, null);
		// The array is sized to the row count, so the loop below fills exactly one slot per row.
		String[] mId = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			mId[i] = cursor.getString(cursor.getColumnIndex("id"));

			Log.d("login", mId[i] + "id");
			i++;
		}
		// "*" allows zero digits, so this accepts any all-digit id and also an id that is empty
		// after trimming.
		Pattern pattern = Pattern.compile("[0-9]*");

		for (int j = 0; j < mId.length; j++) {
			Matcher isNum = pattern.matcher(mId[j].trim());
			if (isNum.matches()) {
				// Each accepted id triggers a second query, so n matching rows cost n+1 provider
				// queries.
				FollowUp mFollowUp = getFollowUp(mContext, mId[j]);
				if (null != mFollowUp) {
					list.add(mFollowUp);
				}
			}
		}

		// The first cursor stays open through the whole per-id loop and is only closed here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	// mContext must not be null, because it is used without a check. When no row matches, this
	// returns a new FollowUp whose fields are all null, never null itself.
	public static FollowUp getFollowUp(Context mContext,
									   String followUpId) {
		FollowUp mFollowUp = new FollowUp();
		Cursor cursor = mContext.getContentResolver().query(
				FollowUp.CONTENT_URI,
				null,
				CursorUtil.getWhere("id",
						followUpId), null, null);
		if (null != cursor) {
			// Only the first row is read, even if several rows share the same id.
			if (cursor.moveToNext()) {
				mFollowUp.setId(cursor.getLong(cursor
						.getColumnIndex(FollowUp.ID)));
				mFollowUp.setContact(cursor.getLong(cursor
						.getColumnIndex(FollowUp.CONTACT)));
				mFollowUp.setCustomer(cursor.getLong(cursor
						.getColumnIndex(FollowUp.CUSTOMER)));
				mFollowUp.setSales(cursor.getString(cursor
						.getColumnIndex(FollowUp.SALES)));
				mFollowUp.setContactDate(DateUtil.stringToDate(cursor.getString(cursor
						.getColumnIndex(FollowUp.CONTACTDATE))));
				mFollowUp.setContactMethod(cursor.getLong(cursor
						.getColumnIndex(FollowUp.CONTACTMETHOD)));
				mFollowUp.setContactMethodName(cursor.getString(cursor
						.getColumnIndex(FollowUp.CONTACTMETHODNAME)));
				mFollowUp.setContent(cursor.getString(cursor
						.getColumnIndex(FollowUp.CONTENT)));
				mFollowUp.setFeedback(cursor.getString(cursor
						.getColumnIndex(FollowUp.FEEDBACK)));
				mFollowUp.setCreateUserName(cursor.getString(cursor
						.getColumnIndex(FollowUp.CREATEUSERNAME)));
				mFollowUp.setCreateDate(DateUtil.stringToDate(cursor.getString(cursor
						.getColumnIndex(FollowUp.CREATEDATE))));
				mFollowUp.setNextFollowupContent(cursor.getString(cursor
						.getColumnIndex(FollowUp.NEXTFOLLOWUPCONTENT)));
				mFollowUp.setNextFollowupDate(DateUtil.stringToDate(cursor.getString(cursor
						.getColumnIndex(FollowUp.NEXTFOLLOWUPDATE))));
				mFollowUp.setContactName(cursor.getString(cursor
						.getColumnIndex(FollowUp.CONTACTNAME)));
				mFollowUp.setCustomerName(cursor.getString(cursor
						.getColumnIndex(FollowUp.CUSTOMERNAME)));
				mFollowUp.setSignId(cursor.getLong(cursor.getColumnIndex(FollowUp.SIGNID)));
			}
		}
		// This runs whether or not a row was found, so the cursor is released on both paths.
		CursorUtil.close(cursor);
		return mFollowUp;
	}

	@Override
	public String toString() {
		return "FollowUp{" +
				"id=" + id +
				", contact=" + contact +
				", customer=" + customer +
				", signId=" + signId +
				", customerName='" + customerName + '\'' +
				", contactName='" + contactName + '\'' +
				", sales='" + sales + '\'' +
				", contactDate=" + contactDate +
				", contactMethod=" + contactMethod +
				", content='" + content + '\'' +
				", feedback='" + feedback + '\'' +
				", createUserName='" + createUserName + '\'' +
				", createDate=" + createDate +
				", nextFollowupContent='" + nextFollowupContent + '\'' +
				", nextFollowupDate=" + nextFollowupDate +
				'}';
	}

	@Override
	public int compareTo(FollowUp another) {
		// Negating Date.compareTo reverses the order, so sorting puts the latest createDate first.
		// Both objects must have a non-null createDate, because it is dereferenced here.
		return -createDate.compareTo(another.createDate);
	}

}

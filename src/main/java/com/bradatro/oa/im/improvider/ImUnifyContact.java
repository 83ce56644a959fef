/*
 * Maps rows of the ImUnifyContact table to contact objects and back. getImUnifyContact reads a
 * whole cursor through getItemContact, while save inserts and update rewrites by im number, both
 * through toContentValues. friend and colleague are written as booleans and read back as integers,
 * and state is stored by its enum name.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.bradatro.oa.im.imenum.ContactState;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 好友与同事统一的联系人，对应 ImUnifyContact 表
 */
@Entity(uriIdentity = 19, table = ImUnifyContact.TABLE_NAME, fields = {
		BaseColumns._ID, ImUnifyContact.IM_NUMBER, ImUnifyContact.NAME, ImUnifyContact.NICK_NAME,
		ImUnifyContact.REMARK, ImUnifyContact.DEPARTMENT, ImUnifyContact.MOBILE_PHONE, ImUnifyContact.OTHER_PHONE,
		ImUnifyContact.EMAIL, ImUnifyContact.DATE_OF_BIRTH, ImUnifyContact.TYPE, ImUnifyContact.FRIEND,
		ImUnifyContact.COLLEAGUE, ImUnifyContact.STATE, ImUnifyContact.USER_NAME })
public class ImUnifyContact implements Serializable {

	public static final String TABLE_NAME = "ImUnifyContact";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	public static final String IM_NUMBER = "imNumber";
	public static final String NAME = "name";
	public static final String NICK_NAME = "nickName";
	public static final String REMARK = "remark";
	public static final String DEPARTMENT = "department";
	public static final String MOBILE_PHONE = "mobilePhone";
	public static final String OTHER_PHONE = "otherPhone";
	public static final String EMAIL = "email";
	public static final String DATE_OF_BIRTH = "dateOfBirth";
	public static final String TYPE = "type";
	public static final String FRIEND = "friend";
	public static final String COLLEAGUE = "colleague";
	public static final String STATE = "state";
	public static final String USER_NAME = "userName";

	private String imNumber;
	private String name;
	private String nickName;
	private String remark;
	private String department;
	private String mobilePhone;
	private String otherPhone;
	private String email;
	private Date dateOfBirth;
	private String type;
	private boolean friend;
	private boolean colleague;
	// NORMAL until a row or caller sets it; a row with an empty state column keeps this default.
	private ContactState state = ContactState.NORMAL;

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getOtherPhone() {
		return otherPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean getFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean getColleague() {
		return colleague;
	}

	public void setColleague(boolean colleague) {
		this.colleague = colleague;
	}

	public void setState(ContactState state) {
		this.state = state;
	}

	/**
	 * 读取游标中全部联系人并关闭游标
	 */
	public static ArrayList<ImUnifyContact> getImUnifyContact(Cursor cursor) {
		// A null cursor yields an empty list. The cursor is closed in every case, even when
		// reading a row throws, so callers must not use it afterwards.
		ArrayList<ImUnifyContact> list = new ArrayList<ImUnifyContact>();
		try {
			while (cursor != null && cursor.moveToNext()) {
				list.add(getItemContact(cursor));
			}
		} finally {
			CursorUtil.close(cursor);
		}
		return list;
	}

	/**
	 * 读取游标当前行
	 */
	public static ImUnifyContact getItemContact(Cursor c) {
		// Columns are looked up by name, so the cursor may use any projection as long as it
		// includes every column read here.
		ImUnifyContact item = new ImUnifyContact();
		item.imNumber = c.getString(c.getColumnIndex(IM_NUMBER));
		item.name = c.getString(c.getColumnIndex(NAME));
		item.nickName = c.getString(c.getColumnIndex(NICK_NAME));
		item.remark = c.getString(c.getColumnIndex(REMARK));
		item.department = c.getString(c.getColumnIndex(DEPARTMENT));
		item.mobilePhone = c.getString(c.getColumnIndex(MOBILE_PHONE));
		item.otherPhone = c.getString(c.getColumnIndex(OTHER_PHONE));
		item.email = c.getString(c.getColumnIndex(EMAIL));
		String birth = c.getString(c.getColumnIndex(DATE_OF_BIRTH));
		if (!TextUtils.isEmpty(birth)) {
			// Parsed with DateUtil.stringToDate, the counterpart of dateToString in
			// toContentValues; an empty column leaves the date null.
			item.dateOfBirth = DateUtil.stringToDate(birth);
		}
		item.type = c.getString(c.getColumnIndex(TYPE));
		// Booleans come back as integers, so any value above 0 counts as true.
		item.friend = c.getInt(c.getColumnIndex(FRIEND)) > 0;
		item.colleague = c.getInt(c.getColumnIndex(COLLEAGUE)) > 0;
		String st = c.getString(c.getColumnIndex(STATE));
		if (!TextUtils.isEmpty(st)) {
			// ContactState.valueOf throws IllegalArgumentException for a name the enum lacks,
			// which aborts the read of this row.
			item.state = ContactState.valueOf(st);
		}
		return item;
	}

	public Uri save(Context context) {
		// Returns the URI the provider reports for the inserted row.
		return context.getContentResolver().insert(CONTENT_URI, toContentValues());
	}

	/**
	 * 按 imNumber 更新
	 */
	public void update(Context context) {
		// Every column from toContentValues is written to the rows whose im number matches; if
		// none match, nothing changes and nothing is inserted.
		context.getContentResolver().update(CONTENT_URI, toContentValues(), CursorUtil.getWhere(IM_NUMBER, imNumber), null);
	}

	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(IM_NUMBER, imNumber);
		values.put(NAME, name);
		values.put(NICK_NAME, nickName);
		values.put(REMARK, remark);
		values.put(DEPARTMENT, department);
		values.put(MOBILE_PHONE, mobilePhone);
		values.put(OTHER_PHONE, otherPhone);
		values.put(EMAIL, email);
		// When dateOfBirth is null the key is left out, so update keeps any stored date instead of
		// clearing it.
		if (dateOfBirth != null) {
			values.put(DATE_OF_BIRTH, DateUtil.dateToString(dateOfBirth));
		}
		values.put(TYPE, type);
		values.put(FRIEND, friend);
		values.put(COLLEAGUE, colleague);
		// A null state writes a null column, which getItemContact reads back as NORMAL.
		values.put(STATE, state == null ? null : state.name());
		return values;
	}
}

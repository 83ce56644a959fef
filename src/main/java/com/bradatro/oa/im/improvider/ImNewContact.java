/*
 * Keeps the list of temporary contacts in the ImNewContact table, each marked with a type code for
 * a server recommendation, an incoming request, an outgoing request or a finished add. Instances
 * are written with save or update by IM number, and read back by name from cursors through
 * cursor2ImNewContact. Static helpers list contacts with pending requests before the rest, collect
 * IM numbers, count unread incoming requests, mark every row read, and delete a contact before
 * broadcasting the change.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imutil.CursorUtil;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.oa.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 即时通讯临时联系人列表<br>
 */
@Entity(table = ImNewContact.TABLE_NAME, uriIdentity = 33, fields = {
		"_id", ImNewContact.TYPE, ImNewContact.IM_NUMBER, ImNewContact.NICK_NAME, ImNewContact.REMARK_NAME, ImNewContact.PHOTO, ImNewContact.MOBILE_PHONE, ImNewContact.UNREAD, "userName" })
public class ImNewContact implements Serializable, IOaInterface {

	/** 表名 */
	public final static String TABLE_NAME = "ImNewContact";
	public final static Uri CONTENT_URI = Uri
			.parse("content://com.bradatro.oa.provider.OaProviders/ImNewContact");

	/** 服务器推荐联系人 */
	public final static String TYPE_ADD_RECOMMEND = "R";
	
	/** 服务器发来的添加请求 */
	public final static String TYPE_ADD_INCOMING = "I";

	/** 用户主动添加请求 */
	public final static String TYPE_ADD_OUTGOING = "O";
	
	/** 双方已添加成功 */
	public final static String TYPE_ADD_FINISH = "F";

	/** 类型 */
	public final static String TYPE = "type";
	/** IM账号 */
	public final static String IM_NUMBER = "imNumber";
	/** 昵称 */
	public final static String NICK_NAME = "nickName";
	/** 备注名 */
	public final static String REMARK_NAME = "remark";
	/** 头像 */
	public final static String PHOTO = "photo";
	/** 手机号 */
	public final static String MOBILE_PHONE = "mobile";
	/** 是否未读 */
	public final static String UNREAD = "unread";

	// Column order here does not matter to readers, since cursor2ImNewContact looks up each column
	// by name.
	public static final String[] PROJECTION = new String[] { "_id",
			TYPE, IM_NUMBER, NICK_NAME, REMARK_NAME, PHOTO,MOBILE_PHONE, UNREAD, "userName" };

	private String type;
	private String imNumber;
	private String nickName;
	private String remark;
	private byte[] photo;
	private String mobile;
	private boolean unread;
	

	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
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

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	// Puts every field, including unset ones, so an update with a null field writes NULL over the
	// stored column; userName is not set here.
	private ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		
		cv.put(TYPE, getType());
		cv.put(IM_NUMBER, getImNumber());
		cv.put(NICK_NAME, getNickName());
		cv.put(REMARK_NAME, getRemark());
		cv.put(MOBILE_PHONE, getMobile());
		// The boolean is stored as an integer, which cursor2ImNewContact reads back as true for
		// any positive value.
		cv.put(UNREAD, isUnread());
		cv.put(PHOTO, getPhoto());
		
		return cv;
	}
	
	/**
	 * 更新
	 * 
	 * @param context
	 */
	public void update(Context context){
		ContentValues cv = toContentValues();
		// Rows are chosen only by IM number, so every row with that number is overwritten and
		// nothing is inserted when none matches.
		context.getContentResolver().update(CONTENT_URI, cv, CursorUtil.getWhere(IM_NUMBER, getImNumber()), null);
	}
	
	/**
	 * 增加临时联系人
	 * 
	 * @param mContext
	 * @return
	 */
	public Uri save(final Context mContext) {
		if (mContext == null) {
			return null;
		}

		Uri uri = null;

		ContentValues cv = toContentValues();
		// Insert failures are caught and printed, so the caller sees null just as with a missing
		// context.
		try {
			uri = mContext.getContentResolver().insert(CONTENT_URI, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uri;

	}

	/**
	 * 返回ImNewContact，若没有则返回null
	 * 
	 * @param context
	 * @param imNumber
	 * @return
	 */
	public static ImNewContact getImNewContact(Context context, String imNumber) {
		
		String where = CursorUtil.getWhere(IM_NUMBER, imNumber);

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION,
					where, null, null);

			// Only the first matching row is used; no match returns null.
			if (!cursor.moveToNext()) {
				return null;
			}
			return cursor2ImNewContact(cursor);
		} finally {
			// The finally block closes the cursor on both the null return and the normal return.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取所有临时联系人
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<ImNewContact> getAllImNewContact(Context context) {

		ArrayList<ImNewContact> contactList = new ArrayList<ImNewContact>();

		Cursor cursor = null;
		
		// Builds the shared suffix " in ('I', 'O')", used once as is and once negated, so the two
		// queries split rows into pending requests and all other types.
		String sw = " in ('" + ImNewContact.TYPE_ADD_INCOMING + "', '" + ImNewContact.TYPE_ADD_OUTGOING + "')";
		
		try {
			
			//先选出有请求的
			String where = ImNewContact.TYPE + sw;
			cursor = context.getContentResolver().query(CONTENT_URI,
					ImNewContact.PROJECTION, where, null, null);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {

					ImNewContact contact = cursor2ImNewContact(cursor);
					if (contact != null) {
						contactList.add(contact);
					}
				}
			}
			// The first cursor is closed before the variable is reused, because the finally block
			// only closes the second one.
			CursorUtil.close(cursor);
			
			//后选出其它的
			String notWhere = ImNewContact.TYPE + " not " + sw;
			cursor = context.getContentResolver().query(CONTENT_URI,
					ImNewContact.PROJECTION, notWhere, null, null);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {

					ImNewContact contact = cursor2ImNewContact(cursor);
					if (contact != null) {
						contactList.add(contact);
					}
				}
			}
		} catch (Exception e) {
			// After an exception the list is still returned, holding whatever rows were read
			// before the failure.
			Log.d("syrenia_log", e.getMessage(), e);
		} finally { 
			CursorUtil.close(cursor);
		}
		return contactList;
	}
	
	/**
	 * 获取所有临时联系人的number列表
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getAllImNewContactNumber(Context context){
		ArrayList<String> list = new ArrayList<String>();
		
		Cursor c = null;
		
		try {
			// Only the number column is needed; null or empty numbers are skipped, while
			// duplicates are kept in query order.
			c = context.getContentResolver().query(CONTENT_URI, new String[]{"_id", IM_NUMBER}, null, null, null);
			
			if (c != null) {
				while (c.moveToNext()) {
					
					String imNumber = c.getString(c.getColumnIndex(IM_NUMBER));
					if (!TextUtils.isEmpty(imNumber)) {
						list.add(imNumber);
					}
				}
			}
			
		} catch (Exception e) {
			LogUtil.print(e);
		} finally{
			CursorUtil.close(c);
		}
		
		return list;
	}
	
	/**
	 * 获取未读临时联系人数量<br>
	 * 
	 * @param context
	 * @return
	 */
	public static int getUnreadCoutent(Context context){
		int r = 0;
		
		try {
			// Counts only unread incoming requests; unread recommendations and outgoing requests
			// are left out of the total.
			String where = CursorUtil.getWhere(UNREAD, "1") + 
					" and " + CursorUtil.getWhere(ImNewContact.TYPE, ImNewContact.TYPE_ADD_INCOMING);
			Cursor c = context.getContentResolver().query(CONTENT_URI, null, where, null, null);
			// Any failure, including a null cursor, is caught and the count stays 0.
			r = c.getCount();
			CursorUtil.close(c);
		} catch (Exception e) {
			LogUtil.print(e);
		}
		
		return r;
	}

	/**
	 * 设置已读<br>
	 * 
	 * @param context
	 */
	public static void setRead(Context context) throws Exception{
		ContentValues cv = new ContentValues();
		cv.put(UNREAD, false);
		
		// A null selection marks every temporary contact as read, whatever its type.
		context.getContentResolver().update(CONTENT_URI, cv, null, null);
	}
	
	/**
	 * 删除该临时联系人
	 * @param context
	 * @param imNumber
	 */
	public static void remove(Context context, String imNumber){
		context.getContentResolver().delete(CONTENT_URI,
				CursorUtil.getWhere(ImNewContact.IM_NUMBER, imNumber), null);
		
		//通过广播通知临时联系人已变化
		Intent intent = new Intent("com.bradatro.oa.NEW_CONTACT_BROADCAST");
		// The broadcast is sent after the delete whether or not any row matched.
		context.sendBroadcast(intent);
	}

	/**
	 * 从游标当前行读取临时联系人
	 * 
	 * @param cursor
	 * @return
	 */
	private static ImNewContact cursor2ImNewContact(Cursor cursor) {

		// Always returns a new object for the current row; the cursor must already be positioned
		// and include the named columns.
		ImNewContact contact = new ImNewContact();

		contact.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
		contact.setNickName(cursor.getString(cursor
				.getColumnIndex(NICK_NAME)));
		contact.setRemark(cursor.getString(cursor
				.getColumnIndex(REMARK_NAME)));
		contact.setMobile(cursor.getString(cursor
				.getColumnIndex(MOBILE_PHONE)));
		contact.setImNumber(cursor.getString(cursor
				.getColumnIndex(IM_NUMBER)));
		contact.setPhoto(cursor.getBlob(cursor
				.getColumnIndex(PHOTO)));
		contact.setUnread(cursor.getInt(cursor
				.getColumnIndex(UNREAD)) > 0);
		
		return contact;
	}

	@Override
	public String toString() {
		return "ImNewContact{" +
				"type='" + type + '\'' +
				", imNumber='" + imNumber + '\'' +
				", nickName='" + nickName + '\'' +
				", remark='" + remark + '\'' +
				", photo=" + photo +
				", mobile='" + mobile + '\'' +
				", unread=" + unread +
				'}';
	}
}

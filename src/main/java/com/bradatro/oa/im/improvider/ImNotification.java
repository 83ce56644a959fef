/*
 * Stores ids of notifications already handled so repeats can be detected. notificationRepet
 * queries the ImNotification table for the id and, when none is found, saves it through save and
 * reports a first sighting; an empty id, an existing row, a null cursor or any exception all count
 * as a repeat.
 */
package com.bradatro.oa.im.improvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.imutil.CursorUtil;

import java.io.Serializable;

/**
 * 即时通讯通知消息列表<br>
 */
@Entity(table = ImNotification.TABLE_NAME, uriIdentity = 37, fields = { "_id", ImNotification.NOTIFICATIONID, "userName"})
public class ImNotification implements Serializable {

	public final static String TABLE_NAME = "ImNotification";
	public final static Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/ImNotification");

	/** 通知消息id */
	public final static String NOTIFICATIONID = "notificationId";
	public static final String[] PROJECTION = new String[] { "_id", NOTIFICATIONID, "userName" };

	private String notificationId;

	public ImNotification(String notificationId) {
		super();
		this.notificationId = notificationId;
	}
	
	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	/**
	 * 保存通知消息
	 * @param mContext
	 * @return
	 */
	public Uri save(final Context mContext) {
		if (mContext == null) {
			return null;
		}

		Uri uri = null;

		ContentValues cv = toContentValues();
		try {
			// Insert failures are swallowed and leave the URI null.
			uri = mContext.getContentResolver().insert(CONTENT_URI, cv);
		} catch (Exception e) {
		}

		return uri;
	}

	private ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(NOTIFICATIONID, getNotificationId());
		return cv;
	}
	
	/**
	 * 通知消息是否重复，未重复时保存该通知
	 * 
	 * @param context
	 * @return
	 */
	public boolean notificationRepet(Context context) {
		// A new id returns false and is saved in the same call, so calling twice with the same id
		// gives false then true; the result of save is not checked.
		boolean isNotificationRepet;
		try {
			if (TextUtils.isEmpty(getNotificationId())) {
				isNotificationRepet = true;
			} else {
				Cursor cursor = null;
				String strWhere = CursorUtil.getWhere(NOTIFICATIONID, getNotificationId());
				cursor = context.getContentResolver().query(CONTENT_URI, null, strWhere, null, null);
				// A null cursor falls to the repeat branch, so a failed query never saves the id.
				if (cursor != null && cursor.getCount() == 0) {
					save(context);
					isNotificationRepet = false;
				} else {
					isNotificationRepet = true;
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			isNotificationRepet = true;
		}
		return isNotificationRepet;

	}
	
}

/*
 * Holds one sign-in record and moves it to and from the ImSign table through the content provider.
 * The record holds a position, remark, state, time, photo path, remote id and file session id.
 * save inserts a row and udate rewrites the row whose _id equals the local id; both build their
 * values in toContentValues. getSignList pages through rows newest first, turning each into an
 * object with getImSign. getSignPath lists the file names of stored photos that still exist on
 * disk. State and session id are stored as text and parsed back when read.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.imenum.ImSignStateEnum;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.imutil.CursorUtil;
import com.eltetec.utils.DateUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * 签到实体
 */
@Entity(table = ImSign.TABLE_NAME, uriIdentity = 31,
fields = {
		"_id",
		ImSign.LATITUDE,
		ImSign.LONGITUDE,
		ImSign.REMARK,
		ImSign.STATE,
		ImSign.TIME,
		ImSign.PICPATH,
		ImSign.REMOTE_ID,
		ImSign.FILE_SESSION_ID
		,"userName"
})
public class ImSign implements Serializable {

	public static final String TABLE_NAME = "ImSign";

	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/"
			+ TABLE_NAME);

	// Unlike the other entities, this projection starts with ID, which here is "_id" itself rather
	// than a separate "id" column.
	public static final String[] PROJECTION = new String[] { ImSign.ID,
		ImSign.LATITUDE,
		ImSign.LONGITUDE,
		ImSign.REMARK,
		ImSign.STATE,
		ImSign.TIME,
		ImSign.PICPATH,
		ImSign.REMOTE_ID,
		ImSign.FILE_SESSION_ID,
		"userName"
		};

	// ID maps to "_id", so the local id is the table's own row key.
	public static final String ID = "_id";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String REMARK = "remark";

	public static final String STATE = "state";

	public static final String TIME = "time";
	public static final String PICPATH = "picPath";
	public static final String REMOTE_ID = "remoteId";
	public static final String FILE_SESSION_ID = "fileSessionId";

	private Long id;//本地
	// Coordinates are kept as ints, both in this object and in the table columns.
	private int latitude;
	private int longitude;

	private String remark;
	private ImSignStateEnum state;
	private Date time;
	private String picPath;
	private Long remoteId;
	private UUID fileSessionId;

	// name, imNumber and photoUploaded live only in memory. toContentValues never stores them,
	// getImSign never reads them, and toString leaves them out.
	private String name;
	private String imNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImNumber() {
		return imNumber;
	}

	public void setImNumber(String imNumber) {
		this.imNumber = imNumber;
	}

	private boolean photoUploaded;

	public boolean isPhotoUploaded() {
		return photoUploaded;
	}

	public void setPhotoUploaded(boolean photoUploaded) {
		this.photoUploaded = photoUploaded;
	}

	public UUID getFileSessionId() {
		return fileSessionId;
	}

	public void setFileSessionId(UUID fileSessionId) {
		this.fileSessionId = fileSessionId;
	}

	public Long getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Long remoteId) {
		this.remoteId = remoteId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ImSignStateEnum getState() {
		return state;
	}

	public void setState(ImSignStateEnum state) {
		this.state = state;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	// This returns the number of rows the provider reports as changed. If any exception is thrown,
	// it is printed and the method returns 0.
	public int udate(Context mContext) {
		int uruls = 0;
		try {
			ContentValues values = toContentValues();
			uruls = mContext.getContentResolver().update(CONTENT_URI, values,
					CursorUtil.getWhere(ImSign.ID, String.valueOf(getId())), null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uruls;
	}

	// Any exception from insert is caught and the method returns null. So null means either a null
	// context or a failed insert.
	public Uri save(Context mContext) {
		if (mContext == null) {
			return null;
		}

		ContentValues values = toContentValues();
		Uri uri = null;
		try {
			uri = mContext.getContentResolver().insert(CONTENT_URI, values);
		} catch (Exception e1) {
			e1.getMessage();
		}
		return uri;
	}


	// state must be non-null, because toString is called on it. "_id" is never put, so an update
	// leaves the row key as it is.
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ImSign.LATITUDE, latitude);
		values.put(ImSign.LONGITUDE, longitude);
		values.put(ImSign.REMARK, remark);
		// The state is stored as text. getImSign reads it back with ImSignStateEnum.valueOf, so
		// the stored text must be a constant's name.
		values.put(ImSign.STATE, state.toString());
		values.put(ImSign.TIME, DateUtil.dateToString(time));
		values.put(ImSign.PICPATH, picPath);
		// When remoteId or fileSessionId is null, the column is omitted rather than set to null.
		// An update through udate therefore keeps whatever value is already stored.
		if (remoteId != null) {
			values.put(ImSign.REMOTE_ID, remoteId);
		}
		if (fileSessionId != null) {
			values.put(ImSign.FILE_SESSION_ID, fileSessionId.toString());
		}
		return values;
	}

	// The paging is appended to the sort order. For example, arguments 20 and 10 give "_id DESC
	// LIMIT  20 , 10", which skips the 20 newest rows and returns the next 10. If a row fails to
	// convert, the loop stops and the rows read so far are returned.
	public static ArrayList<ImSign> getSignList(Context context, int getStarIndex, int getCount) {
		ArrayList<ImSign> imSignes = new ArrayList<ImSign>();
		Cursor cursor = null;
		try {
			String limit = getStarIndex + " , " + getCount;
			String sortOrder = ImSign.ID + " DESC" + " LIMIT  " + limit;
			cursor = context.getContentResolver().query(ImSign.CONTENT_URI,
					null, null,
					null, sortOrder);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					ImSign sign = getImSign(cursor);
					imSignes.add(sign);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtil.close(cursor);
		}
		return imSignes;
	}

	/**
	 * 获得全部的签到图片名称
	 */
	public static ArrayList<String> getSignPath(Context mContext){
		// This looks at no more than the 1000 newest rows, and asks only for _id and picPath.
		ArrayList<String> imSignes = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String limit = "0" + " , " + "1000";
			String sortOrder = ImSign.ID + " DESC" + " LIMIT  " + limit;
			cursor = mContext.getContentResolver().query(ImSign.CONTENT_URI,
					new String[]{ImSign.ID, ImSign.PICPATH}, null,
					null, sortOrder);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					// Rows with an empty path are skipped. A name is added only when the file
					// exists on disk, and only the bare file name is kept, not the full path.
					if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(ImSign.PICPATH)))) {
						File image = new File(cursor.getString(cursor.getColumnIndex(ImSign.PICPATH)));
						if (null != image && image.exists()) {
							String name = image.getName();
							if (!TextUtils.isEmpty(name)) {
								imSignes.add(name);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtil.close(cursor);
		}
		return imSignes;
	}

	// This reads the cursor's current row, so the caller must have already moved it. The cursor
	// must contain every column named here. A null session id or state is left null. A malformed
	// UUID or an unknown state name throws out to the caller.
	public static ImSign getImSign(Cursor cursor) throws Exception {
		ImSign sign = new ImSign();
		sign.setId(cursor.getLong(cursor.getColumnIndex(ImSign.ID)));
		sign.setLatitude(cursor.getInt(cursor.getColumnIndex(ImSign.LATITUDE)));
		sign.setLongitude(cursor.getInt(cursor.getColumnIndex(ImSign.LONGITUDE)));
		sign.setRemark(cursor.getString(cursor.getColumnIndex(ImSign.REMARK)));
		sign.setTime(DateUtil.stringToDate(cursor.getString(cursor.getColumnIndex(ImSign.TIME))));
		sign.setPicPath(cursor.getString(cursor.getColumnIndex(ImSign.PICPATH)));
		sign.setRemoteId(cursor.getLong(cursor.getColumnIndex(ImSign.REMOTE_ID)));
		String sessionId = cursor.getString(cursor.getColumnIndex(ImSign.FILE_SESSION_ID));
		if (null != sessionId) {
			sign.setFileSessionId(UUID.fromString(sessionId));
		}
		String status = cursor.getString(cursor.getColumnIndex(ImSign.STATE));
		if (null != status) {
			sign.setState(ImSignStateEnum.valueOf(status));
		}
		return sign;
	}

	@Override
	public String toString() {
		return "ImSign{" +
				"id=" + id +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", remark='" + remark + '\'' +
				", state=" + state +
				", time=" + time +
				", picPath='" + picPath + '\'' +
				", remoteId='" + remoteId + '\'' +
				", fileSessionId='" + fileSessionId + '\'' +
				'}';
	}

}

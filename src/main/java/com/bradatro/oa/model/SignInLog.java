/*
 * Models one sign-in or sign-out record and keeps a single copy of it in the private "sign_in"
 * preferences file. saveSignInLog writes id, place, time, photo flag, picture path and result
 * under literal keys, and getSignInLog reads the same keys back into this instance. Remark and
 * type are not among the stored keys, so they keep whatever the object held. The table name,
 * content URI and projection are constants for queries on the signin_log table.
 */
package com.bradatro.oa.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 签到日志
 *
 */
public class SignInLog {

    /**
     * Both save and load open this file name, so changing it leaves earlier saved data unread.
     */
    public final static String PREFS_NAME = "sign_in";
    public final static String SIGN_IN_ID = "sign_in_id";
    public final static String PIC_PATH = "pic_path";
    public final static String IS_PHOTO_UPLOADED = "is_photo_uploaded";
    public final static String TABLE_NAME = "signin_log";
    public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
    /**
     * Projection for queries on CONTENT_URI; the preference keys used below are separate literal
     * strings such as "picPath", not these column constants such as "pic_path".
     */
    public static final String[] SIGNIN_LOG_PROJECTION = new String[] { "_id", SIGN_IN_ID, PIC_PATH, IS_PHOTO_UPLOADED, "userName" };

    private long id;

    private String place;

    private long time;

    /**
     * 是不是已经上传了图片
     */
    private boolean isPhotoUploaded = false;

    // 图片路径
    private String picPath;

    /**
     * 签到成功 or 签退成功
     */
    private String result;
    /**签到备注*/
    private String remark;
    /**签到类型*/
    private String type;

    /**
     * Creates an empty log whose fields getSignInLog can then fill from preferences.
     */
    public SignInLog(){}

    public SignInLog(long id, String place, long time, boolean isPhotoUploaded, String picPath, String result,String remark,String type) {
        this.id = id;
        this.place = place;
        this.time = time;
        this.isPhotoUploaded = isPhotoUploaded;
        this.picPath = picPath;
        this.result = result;
        this.remark = remark;
        this.type = type;
    }

    public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
     * 从SharePrefences中获得签到日志
     *
     * @param context
     * @return
     */
    public SignInLog getSignInLog(Context context) {
        // Missing keys fall back to 0, empty strings and false, so a log that was never saved
        // reads as id 0, time 0, empty place and path, not uploaded.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        id = settings.getLong("id", 0);
        place = settings.getString("place", "");
        time = settings.getLong("time", 0);
        isPhotoUploaded = settings.getBoolean("isPhotoUploaded", false);
        picPath = settings.getString("picPath", "");
        result = settings.getString("result", "");

        // Mutates and returns this same instance rather than a new object, so the call can be
        // chained on a fresh SignInLog.
        return this;
    }

    /**
     * 保存
     *
     * @param context
     */
    public void saveSignInLog(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // Only six fields are written; remark and type are not, so after a save and a later load
        // into a new object they are null.
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("id", this.id);
        editor.putString("place", this.place);
        editor.putLong("time", this.time);
        editor.putBoolean("isPhotoUploaded", this.isPhotoUploaded);
        editor.putString("picPath", this.picPath);
        editor.putString("result", this.result);
        // commit() writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public boolean isPhotoUploaded() {
        return isPhotoUploaded;
    }

    public void setPhotoUploaded(boolean isPhotoUploaded) {
        this.isPhotoUploaded = isPhotoUploaded;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Unlike the preference round trip, the text includes remark and type.
     */
    @Override
    public String toString() {
        return "SignInLog [id=" + id + ", place=" + place + ", time=" + time + ", isPhotoUploaded=" + isPhotoUploaded + ", picPath=" + picPath + ", result=" + result + ", remark=" + remark
        		+ ", type=" + type + "]";
    }
    
}

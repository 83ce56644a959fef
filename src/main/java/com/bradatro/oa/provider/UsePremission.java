/*
 * Describes a permission row in the usepremission table, reached through the app's content
 * provider. The Entity annotation lists the columns, table and uri identity, and the constants
 * give the column names, content uri and projection. An instance holds a permission code and name
 * and inserts itself through save.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;

/**
 * 权限表
 */
@Entity(fields={"_id", UsePremission.OAPREMISSION, UsePremission.OAPREMISSIONNAME,"userName"},
		table = UsePremission.TABLE_NAME,uriIdentity = 9)
public class UsePremission implements Cloneable,Serializable {
	/**
	 * 权限代码
	 */
	public static final String OAPREMISSION = "oaPremission";
	/**
	 * 权限名称
	 */
	public static final String OAPREMISSIONNAME = "oaPremissionName";
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "usepremission";
	/**
	 * 统一资源标识符
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
	/**
	 * 属性定义
	 */
	public static final String[] PROJECTION = { "_id", OAPREMISSION, OAPREMISSIONNAME,"userName" };
	
	private String oaPremission;

	private String oaPremissionName;	

	public String getOaPremission() {
		return oaPremission;
	}
	public void setOaPremission(String oaPremission) {
		this.oaPremission = oaPremission;
	}
	public String getOaPremissionName() {
		return oaPremissionName;
	}
	public void setOaPremissionName(String oaPremissionName) {
		this.oaPremissionName = oaPremissionName;
	}
	   /**
     * 保存到本地数据库
     */
	public Uri save(Context mContext) {
		// Without a context there is no resolver, so nothing is inserted and null is returned.
		// Otherwise the result is the uri returned by the provider's insert.
		if (mContext == null) {
			return null;
		}
		ContentValues mContentValues = toContentValues();
		return mContext.getContentResolver().insert(CONTENT_URI,mContentValues);
	}
	// Only the code and name are written; _id and userName appear among the columns but are not
	// set here.
	private ContentValues toContentValues() {
		
		ContentValues mContentValue = new ContentValues();
		mContentValue.put(OAPREMISSION, this.oaPremission);
		mContentValue.put(OAPREMISSIONNAME, this.oaPremissionName);  
		return mContentValue;
	}
	@Override
	public String toString() {
		return "UsePremission [oaPremission=" + oaPremission
				+ ", oaPremissionName=" + oaPremissionName + "]";
	}
}

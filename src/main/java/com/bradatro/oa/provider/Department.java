/*
 * Defines one department row, made of an integer id, a name and a parent department id, and
 * inserts it into the department table through the content provider via save. Other code reaches
 * the table through TABLE_NAME, CONTENT_URI and the column constants.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

@Entity(table = Department.TABLE_NAME, uriIdentity = 44, fields = { "_id", "name", "parent_id", "userName" })
public class Department {
	public static final String TABLE_NAME = "department";
    public static final Uri CONTENT_URI 
    	= Uri.parse("content://com.bradatro.oa.provider.OaProviders/department");
    public static final String ID = "_id";		 //主键生成
    public static final String NAME = "name";		 //部门名称
    public static final String PARENT_ID = "parent_id";		 //上级部门
    
    // Lists three columns and leaves out the annotation's "userName" column.
    public static final String[] PROJECTION = new String[] {
    	ID,
    	NAME,
    	PARENT_ID
    };
	/** 主键生成 */
	private int _id;
	/** 部门名称 */
	private String name;
	/** 上级部门 */
	private int parentId;
	public Department(){
		
	}
	public Department(int _id, String name, int parentId) {
		super();
		this._id = _id;
		this.name = name;
		this.parentId = parentId;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	
    // Returns the inserted row's URI, or null when the context is null or the conversion or insert
    // throws, because the exception is swallowed.
    public Uri save(Context mContext) {
        Uri result = null;
        if (mContext == null) {
            return null;
        }
        try {
            ContentValues values = toContentValues();
            result = mContext.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
        }
        return result;
    }
    
    // Writes _id explicitly, so the stored key is whatever this object holds, which is 0 if it was
    // never set. parentId is also 0 when unset.
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, _id);
        values.put(NAME, name);
        values.put(PARENT_ID, parentId);
        return values;
    }
    
	@Override
	public String toString() {
		return "Department [_id=" + _id + ", name=" + name + ", parentId="
				+ parentId + "]";
	}
}

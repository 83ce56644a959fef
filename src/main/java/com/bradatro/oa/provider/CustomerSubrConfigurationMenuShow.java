/*
 * Holds one row of the customer sub-table menu configuration, using the same five columns as the
 * customer menu but its own table, URI and annotation identity. save turns the object into
 * ContentValues through toContentValues and inserts it through the content provider.
 * getCustomerMenuListFromDb reads every row back into a list, and getCustomerTitle maps a field
 * name to its title within such a list.
 */
package com.bradatro.oa.provider;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户子表菜单
 */
@Entity(table = CustomerSubrConfigurationMenuShow.TABLE_NAME
	    , uriIdentity = 13
	    , fields = { CustomerSubrConfigurationMenuShow.ID,
	    		CustomerSubrConfigurationMenuShow.FIELDNAME,
	    		CustomerSubrConfigurationMenuShow.TITLENAME,
	    		CustomerSubrConfigurationMenuShow.TYPE,
	    		CustomerSubrConfigurationMenuShow.PROPERTY1
	    		})
public class CustomerSubrConfigurationMenuShow implements Serializable {
	
	public static final String TABLE_NAME = "customersubrconfigurationmenushow";
    public static final Uri CONTENT_URI 
    	= Uri.parse("content://com.bradatro.oa.provider.OaProviders/customersubrconfigurationmenushow");
    public static final String ID = "_id";
    public static final String FIELDNAME = "fieldName"; //字段名称
    public static final String TITLENAME = "titleName"; //标题名称
    public static final String TYPE = "type";           //类型
    public static final String PROPERTY1 = "property1"; //保留
    
    public static final String[] PROJECTION = new String[] {
    	ID,
    	FIELDNAME,
    	TITLENAME,
    	TYPE,
    	PROPERTY1
    };
    // Returns the title of the first row whose non-empty field name equals fieldName, or "" when
    // none does. A null fieldName never matches. Example: rows ("a","T1") then ("a","T2") with "a"
    // give "T1".
    public static String getCustomerTitle(ArrayList<CustomerSubrConfigurationMenuShow> customerMenuList, String fieldName){
    	String str = "";
    	for(CustomerSubrConfigurationMenuShow item : customerMenuList){
    		String ff = item.getFieldName();
    		if( ! TextUtils.isEmpty(ff) && ff.equals(fieldName) ){
    			str = item.getTitleName();
    			break;
    		}
    	}
    	return str;
    }
	/** 主键生成 */
	private Long id;
	/** 字段名称 */
	private String fieldName;
	/** 类型 */
	private String type;
	/** 标题 */
	private String titleName;
	/** 保留 */
	private String property1;
	public CustomerSubrConfigurationMenuShow(){
		
	}
	public CustomerSubrConfigurationMenuShow(Long id,
			String fieldName,
			String titleName,
			String type,
			String property1) {
		this.id = id;
		this.fieldName = fieldName;
		this.titleName = titleName;
		this.type = type;
		this.property1 = property1;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getProperty1() {
		return property1;
	}
	public void setProperty1(String property1) {
		this.property1 = property1;
	}
	
	@Override
    public String toString() {
		return "CustomerSubrConfigurationMenuShow [id=" + id + ", fieldName="
				+ fieldName + ", titleName=" + titleName + ", type=" + type
				+ ", property1=" + property1
                + "]";
	}
		
    // Inserts this row through the provider and returns the new row's URI. A null context returns
    // null without inserting, and any exception from the insert is swallowed, so a null result
    // also means the insert failed.
    public Uri save(Context mContext) {
        Uri result = null;
        if (mContext == null) {
            return null;
        }
        ContentValues values = toContentValues();
        try {
            result = mContext.getContentResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
        }
        return result;
    }
    
    // Leaves out id, so this object does not set the row's key; only the four data columns are
    // written.
    private ContentValues toContentValues() {
    	ContentValues values = new ContentValues();
    	values.put(FIELDNAME, fieldName);
    	values.put(TITLENAME, titleName);
    	values.put(TYPE, type);
    	values.put(PROPERTY1, property1);
    	return values;
    }
    // Reads every row of the table, passing null projection, selection and sort order, into new
    // objects. If the query throws, including the NullPointerException from a null activity, the
    // stack trace is printed and an empty list is returned. The id column is never read, so every
    // returned item has a null id.
    public static ArrayList<CustomerSubrConfigurationMenuShow> getCustomerMenuListFromDb(Activity activity){
    	ArrayList<CustomerSubrConfigurationMenuShow> customerMenuList 
    		= new ArrayList<CustomerSubrConfigurationMenuShow>();
		Cursor cursor = null;
		try{
			cursor = activity.getContentResolver().query(CustomerSubrConfigurationMenuShow.CONTENT_URI, null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		CustomerSubrConfigurationMenuShow item = null;
		if(cursor != null){
			while (cursor.moveToNext()) { 
    			item = new CustomerSubrConfigurationMenuShow();
    			item.setFieldName(cursor.getString(cursor.getColumnIndex(CustomerSubrConfigurationMenuShow.FIELDNAME)));
    			item.setTitleName(cursor.getString(cursor.getColumnIndex(CustomerSubrConfigurationMenuShow.TITLENAME)));
    			item.setType(cursor.getString(cursor.getColumnIndex(CustomerSubrConfigurationMenuShow.TYPE)));
    			item.setProperty1(cursor.getString(cursor.getColumnIndex(CustomerSubrConfigurationMenuShow.PROPERTY1)));
    			// Drops rows that lack a title or a field name, so every returned item has both
    			// for getCustomerTitle to match on.
    			if( ! TextUtils.isEmpty(item.getTitleName()) &&
    					! TextUtils.isEmpty(item.getFieldName())) {
    				customerMenuList.add(item);
    			}
    		}
		}
		if (cursor != null && ! cursor.isClosed()) {  
			cursor.close();  
		}
		return customerMenuList;
    }
}

/*
 * Holds the user's custom base data as five strings, three string properties and two number
 * properties kept as text. It maps them to the userdefinedbasedata table through the app's content
 * provider. The Entity annotation, column constants, content uri and projection describe the
 * table, while save turns the fields into ContentValues and inserts them. Every save writes _id 1,
 * so all saves target the same row id.
 */
package com.bradatro.oa.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;

/**
 * 用户自定义基础数据，以字符串形式保存用户自定义字段内容
 */
@Entity(fields={UserDefinedBaseData.ID,UserDefinedBaseData.STRINGPROPERTY1,UserDefinedBaseData.STRINGPROPERTY2,UserDefinedBaseData.STRINGPROPERTY3,UserDefinedBaseData.NUMBERPROPERTY1,UserDefinedBaseData.NUMBERPROPERTY2},
		table = UserDefinedBaseData.TABLE_NAME,
		uriIdentity = 12
)
public class UserDefinedBaseData implements Serializable {
	/**
	 * id
	 */
	public static final String ID = "_id";

	// Each column name matches its field name, and the columns appear in the same order in the
	// annotation and in PROJECTION.
	public static final String STRINGPROPERTY1 = "stringProperty1";

	public static final String STRINGPROPERTY2 = "stringProperty2";

	public static final String STRINGPROPERTY3 = "stringProperty3";
	
	public static final String NUMBERPROPERTY1 = "numberProperty1";
	
	public static final String NUMBERPROPERTY2 = "numberProperty2";
	
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "userdefinedbasedata";
	/**
	 * 统一资源标识符
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);
	/**
	 * 属性定义
	 */
	public static final String[] PROJECTION = { ID, STRINGPROPERTY1, STRINGPROPERTY2, STRINGPROPERTY3,NUMBERPROPERTY1,NUMBERPROPERTY2 };
	
  
	private String stringProperty1;
	private String stringProperty2;
	private String stringProperty3;
	// The number properties are held as strings, so nothing here parses or checks that they are
	// numeric.
	private String numberProperty1;
	private String numberProperty2;
	
	public UserDefinedBaseData() {
		
	}
	// Sets all five properties at once. The row id is not a field and is fixed only when saving.
	public UserDefinedBaseData(String stringProperty1, String stringProperty2,
			String stringProperty3, String numberProperty1,
			String numberProperty2) {
		this.stringProperty1 = stringProperty1;
		this.stringProperty2 = stringProperty2;
		this.stringProperty3 = stringProperty3;
		this.numberProperty1 = numberProperty1;
		this.numberProperty2 = numberProperty2;
	}
	public String getStringProperty1() {
		return stringProperty1;
	}

	public void setStringProperty1(String stringProperty1) {
		this.stringProperty1 = stringProperty1;
	}

	public String getStringProperty2() {
		return stringProperty2;
	}

	public void setStringProperty2(String stringProperty2) {
		this.stringProperty2 = stringProperty2;
	}

	public String getStringProperty3() {
		return stringProperty3;
	}

	public void setStringProperty3(String stringProperty3) {
		this.stringProperty3 = stringProperty3;
	}

	public String getNumberProperty1() {
		return numberProperty1;
	}

	public void setNumberProperty1(String numberProperty1) {
		this.numberProperty1 = numberProperty1;
	}

	public String getNumberProperty2() {
		return numberProperty2;
	}

	public void setNumberProperty2(String numberProperty2) {
		this.numberProperty2 = numberProperty2;
	}

	/**
     * 保存到本地数据库
     */
	public Uri save(Context mContext) {
		// A null context returns null without touching the database.
		if (mContext == null) {
			return null;
		}
		ContentValues mContentValues = toContentValues();
		return mContext.getContentResolver().insert(CONTENT_URI,mContentValues);
	}

	private ContentValues toContentValues() {
		ContentValues mContentValue = new ContentValues();
		// 固定使用同一行保存
		mContentValue.put(ID, 1L);
		// A null property is put as a null value, so saving writes null into any column whose
		// property is unset.
		mContentValue.put(STRINGPROPERTY1, this.stringProperty1);
		mContentValue.put(STRINGPROPERTY2, this.stringProperty2);
		mContentValue.put(STRINGPROPERTY3, this.stringProperty3);
		mContentValue.put(NUMBERPROPERTY1, this.numberProperty1);
		mContentValue.put(NUMBERPROPERTY2, this.numberProperty2);
		return mContentValue;
	}
	
	
}

/*
 * Describes one field of the customer entry form as a row of the customerconfigurationmenu table:
 * the column the value belongs to, the label shown, its data type, the control type xtype and
 * whether it may be left blank. The class only carries values; it has no save or load of its own.
 */
package com.bradatro.oa.provider;

import android.net.Uri;

import com.bradatro.oa.im.improvider.Entity;

import java.io.Serializable;

/**
 * 客户录入表单的一个字段：字段名、标题、类型、控件类型（xtype）、是否可空与保留属性
 */
@Entity(table = CustomerConfigurationMenu.TABLE_NAME, uriIdentity = 10, fields = { "_id", "id", "fieldName",
		"titleName", "type", "xtype", "allowBlank", "property1", "property2", "property3", "userName" })
public class CustomerConfigurationMenu implements Serializable {

	// CONTENT_URI is derived from this name and @Entity uses it for the schema, so renaming the
	// table moves both with it.
	public static final String TABLE_NAME = "customerconfigurationmenu";
	public static final Uri CONTENT_URI = Uri.parse("content://com.bradatro.oa.provider.OaProviders/" + TABLE_NAME);

	// Primitive id defaults to 0 when never set.
	private long id;
	private String fieldName;
	private String titleName;
	private String type;
	private String xtype;
	// Stored as an integer column, since ImSql maps boolean fields to integer; it defaults to
	// false, so a field counts as required until set otherwise.
	private boolean allowBlank;
	// Three free string values, each a text column in the schema.
	private String property1;
	private String property2;
	private String property3;

	public void setId(long id) {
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

	public String getXtype() {
		return xtype;
	}

	public void setXtype(String xtype) {
		this.xtype = xtype;
	}

	public boolean isAllowBlank() {
		return allowBlank;
	}

	public void setAllowBlank(boolean allowBlank) {
		this.allowBlank = allowBlank;
	}

	public String getProperty1() {
		return property1;
	}

	public void setProperty1(String property1) {
		this.property1 = property1;
	}

	public void setProperty2(String property2) {
		this.property2 = property2;
	}

	public void setProperty3(String property3) {
		this.property3 = property3;
	}
}

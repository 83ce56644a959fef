/*
 * Immutable pair of a field name and its display title; both are fixed in the constructor and only
 * read afterwards.
 */
package com.bradatro.oa.provider;

import java.io.Serializable;

/**
 * 联系人显示与录入的一个字段：字段名与标题
 */
public class ContactConfigurationMenu implements Serializable {

	private final String fieldName;

	private final String titleName;

	public ContactConfigurationMenu(String fieldName, String titleName) {
		this.fieldName = fieldName;
		this.titleName = titleName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getTitleName() {
		return titleName;
	}
}

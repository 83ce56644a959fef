/*
 * Nests inside MobileTaskDisplayInfo's field list and in turn holds MobileTaskFieldInfoFields
 * rows, each made of MobileTaskFieldInfoItem name and value pairs, giving a three-level tree.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A field of a workflow task form; with subItems it holds rows of sub fields instead of a value.
 */
public class MobileTaskFieldInfo implements Serializable {
	private String name;
	private String value;
	/**
	 * subItems is only a flag, and nothing here keeps it in step with fieldInfoFields. A reader
	 * checks the flag to choose between value and fieldInfoFields.
	 */
	private boolean subItems;
	private ArrayList<MobileTaskFieldInfoFields> fieldInfoFields;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSubItems() {
		return subItems;
	}

	public void setSubItems(boolean subItems) {
		this.subItems = subItems;
	}

	public ArrayList<MobileTaskFieldInfoFields> getFieldInfoFields() {
		return fieldInfoFields;
	}

	public void setFieldInfoFields(ArrayList<MobileTaskFieldInfoFields> fieldInfoFields) {
		this.fieldInfoFields = fieldInfoFields;
	}
}

/*
 * Holds one reported figure with id, name, value type, value and description. A static helper
 * turns a list of these into a JSON array of plain objects.
 */
package com.bradatro.oa.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A figure reported with a calendar work item.
 */
public class ReportItem implements Serializable {
	private Long id;
	private String name;
	private String valueType;
	private String value;
	private String description;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The items in the form the calendar item's "reportItems" are read in.
	 */
	public static JSONArray getJsonArr(ArrayList<ReportItem> items) throws JSONException {
		// Items are written in list order, one object each with five keys. An empty list gives an
		// empty array, and the list must not be null.
		JSONArray arr = new JSONArray();
		for (ReportItem item : items) {
			JSONObject obj = new JSONObject();
			// org.json's put removes a key whose value is null. An item with no id or description
			// therefore yields an object without that key rather than a null entry.
			obj.put("id", item.getId());
			obj.put("valueType", item.getValueType());
			obj.put("name", item.getName());
			obj.put("value", item.getValue());
			obj.put("description", item.getDescription());
			arr.put(obj);
		}
		return arr;
	}
}

/*
 * Serializable summary of one lawsuit entry made of id, title, date and type strings, with getters
 * only, filled by reflection or deserialization.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

public class Lawsuit implements Serializable {
	private String id;
	private String title;
	private String date;
	private String type;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}
}

/*
 * Serializable detail of one lawsuit made of title, type, case_cause and content strings, readable
 * through getters only; no setter or constructor fills them.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

public class LawsuitDetail implements Serializable {
	private String title;
	private String type;
	private String case_cause;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getCase_cause() {
		return case_cause;
	}

	public String getContent() {
		return content;
	}
}

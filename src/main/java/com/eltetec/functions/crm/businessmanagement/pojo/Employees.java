/*
 * Serializable name and job_title pair with getters only, filled by reflection or deserialization.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

public class Employees implements Serializable {
	private String name;
	private String job_title;

	public String getName() {
		return name;
	}

	public String getJob_title() {
		return job_title;
	}
}

/*
 * Serializable record with four string fields and getters only. Having no setters or constructor,
 * its private fields can be filled only by reflection or deserialization, and its dates stay
 * strings.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

/**
 * One abnormal-operation record: when and why the company was listed and taken off.
 */
public class Abnormal implements Serializable {
	private String in_reason;
	private String in_date;
	private String out_reason;
	private String out_date;

	public String getIn_reason() {
		return in_reason;
	}

	public String getIn_date() {
		return in_date;
	}

	public String getOut_reason() {
		return out_reason;
	}

	public String getOut_date() {
		return out_date;
	}
}

/*
 * Serializable holder of three strings with getters only; its private fields can be set only by
 * reflection or deserialization, never by callers.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.io.Serializable;

/**
 * One company of a search or investment list: its id, name and legal representative.
 */
public class BusItem implements Serializable {
	private String id;
	private String name;
	private String oper_name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOper_name() {
		return oper_name;
	}
}

/*
 * Read-only holder of one company's registration record together with its lists of branches,
 * abnormal items, change records, employees and partners. The class has no setters or constructor,
 * so values arrive only through reflection, and unlike the shown pojo types it does not implement
 * Serializable.
 */
package com.eltetec.functions.crm.businessmanagement.pojo;

import java.util.List;

/**
 * A company's registration details as the credit lookup returns them.
 */
public class Enterprise {
	private String name;
	private String econ_kind;
	/**
	 * Dates, capital and the registration number all stay strings, so no parsing or format check
	 * happens in this class.
	 */
	private String start_date;
	private String regist_capi;
	private String reg_no;
	private String address;
	private String belong_org;
	private String status;
	private String oper_name;
	private String term_start;
	private String term_end;
	private String scope;
	/**
	 * Each list getter returns the stored list itself rather than a copy, so changes a caller
	 * makes affect this object, and any list may be null. Branches reuse BusItem, the same id,
	 * name and oper_name shape that the list entries have.
	 */
	private List<BusItem> branches;
	private List<Abnormal> abnormal_items;
	private List<ChangeRecords> changerecords;
	private List<Employees> employees;
	private List<Partners> partners;

	public String getName() {
		return name;
	}

	public String getEcon_kind() {
		return econ_kind;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getRegist_capi() {
		return regist_capi;
	}

	public String getReg_no() {
		return reg_no;
	}

	public String getAddress() {
		return address;
	}

	public String getBelong_org() {
		return belong_org;
	}

	public String getStatus() {
		return status;
	}

	public String getOper_name() {
		return oper_name;
	}

	public String getTerm_start() {
		return term_start;
	}

	public String getTerm_end() {
		return term_end;
	}

	public String getScope() {
		return scope;
	}

	public List<BusItem> getBranches() {
		return branches;
	}

	public List<Abnormal> getAbnormal_items() {
		return abnormal_items;
	}

	public List<ChangeRecords> getChangerecords() {
		return changerecords;
	}

	public List<Employees> getEmployees() {
		return employees;
	}

	public List<Partners> getPartners() {
		return partners;
	}
}

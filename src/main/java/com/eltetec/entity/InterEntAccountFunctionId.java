/*
 * Bundles account, app and function IDs as the composite key of InterEntAccountFunction, takes its
 * column names from that class's constants, and defines value equality over all three.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;

public class InterEntAccountFunctionId {
	private String accountId;
	private String appId;
	private String functionId;

	public InterEntAccountFunctionId(){

	}

	public InterEntAccountFunctionId(String accountId, String appId, String functionId){
		this.accountId = accountId;
		this.appId = appId;
		this.functionId = functionId;
	}

	@Column(InterEntAccountFunction.APP_ID)
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Column(InterEntAccountFunction.ACCOUNT_ID)
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	@Column(InterEntAccountFunction.FUN_ID)
	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof InterEntAccountFunctionId)) {
			return false;
		}
		InterEntAccountFunctionId that = (InterEntAccountFunctionId) o;
		// All three fields must be non-null on this object, since a null field throws
		// NullPointerException here; a null field on the other object just yields false.
		if (!accountId.equals(that.accountId)) {
			return false;
		} else if (!appId.equals(that.appId)) {
			return false;
		} else if (!functionId.equals(that.functionId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the three hashes as (a*31 + b)*31 + c; for example, hashes 1, 2 and 3 give
		// (31+2)*31+3 = 1026. Int overflow wraps silently, and any null field throws.
		int result = accountId.hashCode();
		result = 31 * result + appId.hashCode();
		result = 31 * result + functionId.hashCode();
		return result;
	}

}

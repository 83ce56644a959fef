/*
 * Mutable bean holding the signed-in account: its login credentials, personal ids, name and
 * mobile, and a block of company fields. Every member is a plain getter or setter with no checks,
 * so any field may be null until it is set. Callers fill it one field at a time, and nothing in
 * this class ties the company fields to the enableCompanyAccount flag or keeps them consistent
 * with each other.
 */
package com.eltetec.client;

import com.eltetec.entity.Function;

/**
 * The logged-on user and, when the account belongs to a company, its company data.
 */
public class UserInfo {
	/**
	 * loginId is kept apart from userId, and neither setter checks one value or derives it from
	 * the other.
	 */
	private String loginId;
	private String password;
	private String userId;
	private String userName;
	private String mobile;
	/**
	 * A primitive boolean, so it reads false until setEnableCompanyAccount(true) is called,
	 * whatever the company fields hold.
	 */
	private boolean enableCompanyAccount;
	private String companyAccountDomain;
	private String companyAccountId;
	private String companyName;
	private String companyShortName;
	private String companyUserId;
	private String companyUserName;
	/**
	 * setUserFunctions stores the caller's array reference without copying it, so later changes to
	 * that array show up here too.
	 */
	private Function[] userFunctions;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isEnableCompanyAccount() {
		return enableCompanyAccount;
	}

	public void setEnableCompanyAccount(boolean enableCompanyAccount) {
		this.enableCompanyAccount = enableCompanyAccount;
	}

	public String getCompanyAccountDomain() {
		return companyAccountDomain;
	}

	public void setCompanyAccountDomain(String companyAccountDomain) {
		this.companyAccountDomain = companyAccountDomain;
	}

	public String getCompanyAccountId() {
		return companyAccountId;
	}

	public void setCompanyAccountId(String companyAccountId) {
		this.companyAccountId = companyAccountId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyShortName() {
		return companyShortName;
	}

	public void setCompanyShortName(String companyShortName) {
		this.companyShortName = companyShortName;
	}

	public String getCompanyUserId() {
		return companyUserId;
	}

	public void setCompanyUserId(String companyUserId) {
		this.companyUserId = companyUserId;
	}

	public String getCompanyUserName() {
		return companyUserName;
	}

	public void setCompanyUserName(String companyUserName) {
		this.companyUserName = companyUserName;
	}

	public void setUserFunctions(Function[] userFunctions) {
		this.userFunctions = userFunctions;
	}
}

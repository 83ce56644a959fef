/*
 * Holds the company verification record of a public account: company name, licence, business
 * scope, a company type code and its name, validity dates and the user who did the authentication.
 * Every field is a plain property with no checks, and any setter accepts null.
 */
package com.eltetec.chat.publicaccount;

import java.util.Date;

public class AccountInfo {
	/**
	 * publicAccountId and companyType have setters only; no getter in this class returns them.
	 */
	private String publicAccountId;
	private String companyName;
	private String businessLicense;
	private String businessScope;
	/**
	 * Nothing here keeps companyType and companyTypeName consistent; each is set on its own.
	 */
	private String companyType;
	private String companyTypeName;
	/**
	 * The three Date fields keep the reference passed to the setter, and the getters return that
	 * same object, so a caller that changes a returned Date changes this record too.
	 */
	private Date establishingDate;
	private Date endingDate;
	private Date authenticationDate;
	private String authenticationUserId;
	private String authenticationUsername;

	public void setPublicAccountId(String publicAccountId) {
		this.publicAccountId = publicAccountId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getBusinessLicense() {
		return businessLicense;
	}

	public void setBusinessLicense(String businessLicense) {
		this.businessLicense = businessLicense;
	}

	public String getBusinessScope() {
		return businessScope;
	}

	public void setBusinessScope(String businessScope) {
		this.businessScope = businessScope;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getCompanyTypeName() {
		return companyTypeName;
	}

	public void setCompanyTypeName(String companyTypeName) {
		this.companyTypeName = companyTypeName;
	}

	public Date getEstablishingDate() {
		return establishingDate;
	}

	public void setEstablishingDate(Date establishingDate) {
		this.establishingDate = establishingDate;
	}

	public Date getEndingDate() {
		return endingDate;
	}

	public void setEndingDate(Date endingDate) {
		this.endingDate = endingDate;
	}

	public Date getAuthenticationDate() {
		return authenticationDate;
	}

	public void setAuthenticationDate(Date authenticationDate) {
		this.authenticationDate = authenticationDate;
	}

	public String getAuthenticationUserId() {
		return authenticationUserId;
	}

	public void setAuthenticationUserId(String authenticationUserId) {
		this.authenticationUserId = authenticationUserId;
	}

	public String getAuthenticationUsername() {
		return authenticationUsername;
	}

	public void setAuthenticationUsername(String authenticationUsername) {
		this.authenticationUsername = authenticationUsername;
	}
}

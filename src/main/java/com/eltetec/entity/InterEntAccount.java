/*
 * Holds one INTER_ENT_ACCOUNT row: an account ID as key plus a domain and a name, each getter
 * tagged with its column and each setter a plain assignment.
 */
package com.eltetec.entity;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;

/**
 * 员工应用管理员表
 * */
@Entity(table = InterEntAccount.TABLE_NAME)
public class InterEntAccount {
	public static final String TABLE_NAME = "INTER_ENT_ACCOUNT";
	public static final String ACCOUNT_ID = "ACCOUNT_ID";
	public static final String ACCOUNT_DOMAIN = "ACCOUNT_DOMAIN";
	public static final String ACCOUNT_NAME = "ACCOUNT_NAME";

	private String accountId;
	private String accountDomain;
	private String accountName;

	/**
	 * The same column name ACCOUNT_ID also appears in the composite keys of
	 * InterEntAccountFunction and InterEntPermission.
	 */
	@Id(ACCOUNT_ID)
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	@Column(ACCOUNT_DOMAIN)
	public String getAccountDomain() {
		return accountDomain;
	}

	public void setAccountDomain(String accountDomain) {
		this.accountDomain = accountDomain;
	}

	@Column(ACCOUNT_NAME)
	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

}

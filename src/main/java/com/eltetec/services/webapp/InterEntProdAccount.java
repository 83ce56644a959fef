/*
 * Holds an inter-enterprise account's id, name and domain and a list of the ProdApp entries it
 * grants.
 */
package com.eltetec.services.webapp;

import java.util.ArrayList;
import java.util.List;

/**
 * An inter-enterprise account and the installed web apps it grants.
 */
public class InterEntProdAccount {
	private String accountId;
	private String accountName;
	private String accountDomain;
	/**
	 * Created empty and never replaced in this class, so getWebApps never returns null. Callers
	 * add apps to the returned list itself.
	 */
	private List<ProdApp> webApps = new ArrayList<ProdApp>();

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountDomain() {
		return accountDomain;
	}

	public void setAccountDomain(String accountDomain) {
		this.accountDomain = accountDomain;
	}

	public List<ProdApp> getWebApps() {
		return webApps;
	}
}

/*
 * Holds the development host's id, name and remote url, the account id, name and domain it runs
 * under, a lastModified time and two arrays. One array holds the host's own DevApp entries, the
 * other its InterEntDevAccount entries, each of which carries its own apps. The arrays are stored
 * and returned as given, not copied, so a caller that edits a returned array changes the host.
 */
package com.eltetec.services.webapp;

/**
 * The dev-mode web-app host read from its descriptor, with its apps and the inter-enterprise accounts' apps.
 */
public class DevAppHost {
	private String id;
	private String name;
	private String remoteUrl;
	private String accountId;
	private String accountName;
	private String accountDomain;
	private long lastModified;
	/**
	 * Null until setDevApps is called, so callers reading it must allow for that.
	 */
	private DevApp[] devApps;
	private InterEntDevAccount[] devAccounts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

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

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public DevApp[] getDevApps() {
		return devApps;
	}

	public void setDevApps(DevApp[] devApps) {
		this.devApps = devApps;
	}

	public InterEntDevAccount[] getDevAccounts() {
		return devAccounts;
	}

	public void setDevAccounts(InterEntDevAccount[] devAccounts) {
		this.devAccounts = devAccounts;
	}
}

/*
 * Holds an inter-enterprise account id, an icon and that account's DevApp array. The array is kept
 * and returned as given, and is null until setApps is called.
 */
package com.eltetec.services.webapp;

/**
 * An inter-enterprise account of the dev host, with its apps.
 */
public class InterEntDevAccount {
	private String accountId;
	private String icon;
	private DevApp[] apps;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public DevApp[] getApps() {
		return apps;
	}

	public void setApps(DevApp[] apps) {
		this.apps = apps;
	}
}

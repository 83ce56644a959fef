/*
 * Holds one development web app's id, name, icon, url and launch options, plus the
 * InterEntDevAccount passed to setInterEntDevAccount. It is filled by setters and read back by
 * getters, with no checks or defaults, so unset fields stay null.
 */
package com.eltetec.services.webapp;

/**
 * A web app under development, as the dev host's descriptor lists it.
 */
public class DevApp {
	private String id;
	private String name;
	private String icon;
	private String url;
	private String launchOptions;
	private InterEntDevAccount interEntDevAccount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLaunchOptions() {
		return launchOptions;
	}

	public void setLaunchOptions(String launchOptions) {
		this.launchOptions = launchOptions;
	}

	public void setInterEntDevAccount(InterEntDevAccount interEntDevAccount) {
		this.interEntDevAccount = interEntDevAccount;
	}
}
